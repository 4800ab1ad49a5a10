package mil.beltavel.mcfp.chilldrills.Update

import android.os.StrictMode
import android.util.Log

import com.google.gson.Gson

import java.net.URL

import mil.beltavel.mcfp.chilldrills.BuildConfig

/**
 * View model for the Main Update activity
 *
 *
 */
class UpdateViewModel():java.util.Observable(),java.io.Serializable
{


    var model:RemoteSettings? = null
    var update = false
    /**
     * Gets the remote settings for the app at runtime. Contains data on update requiered status
     *
     */
    fun getRemoteSettings()
    {

        try
        {

            // The replacement policy only logs violations. This lets the blocking read below run
            // even on the main thread, where network access would otherwise throw. SplashActivity
            // calls this on a thread of its own.
            val policy = StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build()

            StrictMode.setThreadPolicy(policy)

            val url = URL("https://files.example/chilldrills/chilldrillsSettings1.json")

            val jsonString = url.readText()

            model = Gson().fromJson(jsonString, RemoteSettings::class.java)
            Log.d("BuildConig","verison code = ${BuildConfig.VERSION_CODE} version name = ${BuildConfig.VERSION_NAME}")
            // update becomes true only for a strictly newer remote version. An equal or older
            // version leaves it unchanged.
            if (compareVersions(model!!.appUpdateSettings.version,BuildConfig.VERSION_NAME) > 0){
                update = true

            }
        }
        catch (exception: Exception)
        {
            // Network, JSON or version-parsing failures all end here with update false.
            Log.d("remotesettinugs","downlaod failed")
			update = false
        }

    }
    /**
     * Compares semantic version values. String input of semantic versioning
     * latest version first, older version second
     *
     */
    fun compareVersions(newVersion: String, currentVersion: String): Int {
        // A missing part counts as 0, so "1.2.3" against "1.2" gives 1, while "1.10" against "1.9"
        // gives 1 because parts compare as numbers.
        val oldVersionParts = currentVersion.split(".")
        val newVersionParts = newVersion.split(".")

        for (i in 0 until maxOf(oldVersionParts.size, newVersionParts.size)) {
            // toInt throws NumberFormatException for parts such as "3-beta".
            val oldPart = oldVersionParts.getOrElse(i) { "0" }.toInt()
            val newPart = newVersionParts.getOrElse(i) { "0" }.toInt()

            if (newPart > oldPart) {
                return 1
            }
            if (newPart < oldPart) {
                return -1
            }
        }
        return 0
    }
}
