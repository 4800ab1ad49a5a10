// Stand-in for the settings host files.example, which can't be reached here: https URLs of that
// host are answered with the file at the same path under a folder, stubs/files.example by
// default, or the folder that the system property files.example.root names. A missing file
// throws FileNotFoundException, as a 404 does; every other https host fails as with no network.
// The start and the tests install it; the app knows nothing of it.
package mil.beltavel.mcfp.chilldrills

import java.io.File
import java.io.InputStream
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler
import java.net.UnknownHostException

object FilesExampleHost : URLStreamHandler() {

    /** Installs the handler for https, once per JVM: a second call changes nothing. */
    fun install() {
        try {
            URL.setURLStreamHandlerFactory { if (it == "https") this else null }
        } catch (alreadySet: Error) {
        }
    }

    override fun openConnection(url: URL): URLConnection {
        if (url.host != "files.example") throw UnknownHostException(url.host)
        val file = File(System.getProperty("files.example.root", "stubs/files.example"), url.path)
        return object : URLConnection(url) {
            override fun connect() {}
            override fun getInputStream(): InputStream = file.inputStream()
        }
    }
}
