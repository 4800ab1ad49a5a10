/*
 * Keeps the application object in a static slot so code without a Context can reach it, starts
 * Firebase and analytics on create, and copies a bundled asset folder into internal storage. The
 * slot is filled at construction, before onCreate, so applicationContext() works from then on;
 * called earlier, its cast throws. copyFromAssets creates the target folder, then streams each
 * listed asset into a file at the same relative path in 1 KB chunks.
 */
package mil.beltavel.mcfp.chilldrills

import android.app.Application
import android.util.Log

import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

class App : Application() {

    companion object {
        private var instance: App? = null

        fun applicationContext() : App {
            return instance as App
        }
    }

    init {
        instance = this
    }

    private lateinit var firebaseAnalytics : FirebaseAnalytics

    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(applicationContext)
        firebaseAnalytics = Firebase.analytics

        // Set the value for this user property:
        firebaseAnalytics.setUserProperty("buildType", "test")

        print("debug")
    }

    fun copyFromAssets(path: String) {
        // The list holds only names directly under path, so each name is joined with path again
        // for both the asset and the output file.
        val files = this.assets.list(path)

        // Create the directory if it doesn't exist
        val dir = File(this.getFilesDir().getAbsolutePath() + "/" + path)
        if(!dir.exists() ) {
            // Create it
            dir.mkdirs()
        }

        files?.let {
            files.forEach {
                // Make sure the file exists
                File(this.getFilesDir().getAbsolutePath() , path+"/"+it).createNewFile()

                var outputFile = File(this.getFilesDir().getAbsolutePath() , path+"/"+it)
                // Opening this stream truncates any existing file, so a repeated copy overwrites
                // it.
                val outputStream: FileOutputStream = FileOutputStream(outputFile)
                // The asset is opened once the output is open, so a failed output leaves nothing open.
                val assetsInputStream: InputStream = this.assets.open(path+"/"+it)

                try {

                    val buffer = ByteArray(1024)
                    var length = assetsInputStream.read(buffer)

                    // read returns -1 at end of stream, which ends the loop.
                    while (length > 0) {
                        outputStream?.write(buffer, 0, length)
                        Log.d("#writing file", "file data>>")
                        length = assetsInputStream.read(buffer)
                    }
                } finally {
                    assetsInputStream?.close()
                    outputStream?.flush()
                    outputStream?.close()
                }
            }
        }
    }
}
