/*
 * Checks the update check. A settings JSON in a temporary folder decides, at splash time, whether
 * an update dialog appears and whether it can be cancelled. Missing or unreadable settings lead
 * straight to MainActivity. The file also covers version comparison and UpdateActivity's buttons.
 */
package mil.beltavel.mcfp.chilldrills

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView

import java.io.File
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import kotlin.concurrent.thread

import mil.beltavel.mcfp.chilldrills.Update.UpdateActivity
import mil.beltavel.mcfp.chilldrills.Update.UpdateCustomDialog
import mil.beltavel.mcfp.chilldrills.Update.UpdateViewModel

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdateTest {

    @get:Rule
    val host = TemporaryFolder()

    @After
    fun defaultHost() {
        // Clears the root property so it does not carry over into later tests in the same JVM.
        System.clearProperty("files.example.root")
    }

    /** Publishes the settings file (none when null) on the stand-in host files.example. */
    private fun publish(json: String?) {
        FilesExampleHost.install()
        // The TemporaryFolder rule gives each test a new, empty root, and the property points
        // files.example.root at it.
        System.setProperty("files.example.root", host.root.path)
        // The file goes in chilldrills/chilldrillsSettings1.json; with null nothing is written, so
        // the read finds no file.
        if (json != null) File(host.newFolder("chilldrills"), "chilldrillsSettings1.json").writeText(json)
    }

    /**
     * The update message embeds the version, which the dialog tests expect to read back.
     */
    private fun settings(version: String, force: Boolean) = """{"appUpdateSettings": {"version": "$version",
        "forceUpdate": $force, "updateMessage": "Version $version is out.", "forceDate": "2027-01-01T00:00:00Z",
        "database": {"version": "1", "largeFiles": [], "smallFiles": []}}}"""

    /** SplashActivity started, and the 2 s of the splash passed. */
    private fun splash(): SplashActivity {
        val splash = startSplash().get()
        // Two seconds of looper time is the splash delay that LaunchTest pins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        return splash
    }

    private fun dialogOf(splash: SplashActivity) =
        splash.supportFragmentManager.findFragmentByTag("MyCustomFragment") as UpdateCustomDialog?

    @Test
    fun newerVersionShowsTheUpdateDialogAndCancelOpensMain() {
        publish(settings("1.1.0", false))
        val splash = splash()
        val view = dialogOf(splash)!!.requireView()
        assertEquals("Update Available", view.findViewById<TextView>(R.id.title).text)
        assertEquals("Version 1.1.0 is out.", view.findViewById<TextView>(R.id.message).text)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.buttonCancel).visibility)
        // While the dialog is up, the splash starts nothing until a button is tapped.
        assertNull(shadowOf(splash).nextStartedActivity)
        view.findViewById<View>(R.id.buttonCancel).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun dialogRecreatedOnRotationKeepsItsMessage() {
        publish(settings("1.1.0", false))
        val splash = startSplash()
        // The activity is rebuilt after the settings have arrived, and the restored dialog must
        // keep its message. settingsRead at the end waits for any read the new splash starts.
        splash.recreate()
        assertEquals("Version 1.1.0 is out.", dialogOf(splash.get())!!.requireView().findViewById<TextView>(R.id.message).text)
        settingsRead()
    }

    @Test
    fun slowHostLeavesTheSplashFreeUntilItAnswers() {
        publish(null)
        val file = File(host.newFolder("chilldrills"), "chilldrillsSettings1.json")
        // A named pipe makes reading the file block until something writes to it, so the answer
        // comes only when the test chooses.
        ProcessBuilder("mkfifo", file.path).start().waitFor()
        // The host answers when the test writes, or after 10 s if the splash holds the main thread until then.
        val answered = CountDownLatch(1)
        // If the splash blocked the main thread, setup() below would not return. This write after
        // 10 s lets the test go on and fail at its assert instead of hanging.
        thread { if (!answered.await(10, TimeUnit.SECONDS)) file.writeText(settings("1.1.0", false)) }
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // No dialog yet shows that setup() returned while the read was still waiting.
        assertNull(dialogOf(splash))
        answered.countDown()
        // Writing opens the pipe's other end, which lets the splash's read finish.
        file.writeText(settings("1.1.0", false))
        settingsRead()
        assertEquals("Version 1.1.0 is out.", dialogOf(splash)!!.requireView().findViewById<TextView>(R.id.message).text)
    }

    @Test
    fun forcedUpdateIsRequiredWithoutCancel() {
        // Version 2.0 with forceUpdate true gives the required form, with Cancel hidden.
        publish(settings("2.0", true))
        val view = dialogOf(splash())!!.requireView()
        assertEquals("Update Required", view.findViewById<TextView>(R.id.title).text)
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.buttonCancel).visibility)
    }

    @Test
    fun equalVersionBadJsonOrNoFileOpenMainWithoutDialog() {
        // Three cases: the app's own version, even with force on; JSON that does not parse; and no
        // file. Each must lead straight to MainActivity.
        for (json in listOf(settings("1.0.3", true), "{not json", null)) {
            // Recreating the folder gives each case an empty root; newFolder throws if chilldrills
            // already exists.
            host.delete()
            host.create()
            publish(json)
            val splash = splash()
            assertNull(dialogOf(splash))
            assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun compareVersionsComparesThePartsAsNumbers() {
        val viewModel = UpdateViewModel()
        assertEquals(1, viewModel.compareVersions("1.0.4", "1.0.3"))
        assertEquals(-1, viewModel.compareVersions("1.0.2", "1.0.3"))
        assertEquals(0, viewModel.compareVersions("1.0.3", "1.0.3"))
        // Parts compare as numbers, so 10 > 9 puts 1.10 above 1.9, where comparing the text would
        // rank 1.9 higher.
        assertEquals(1, viewModel.compareVersions("1.10", "1.9"))
    }

    @Test
    fun updateScreenShowsTheMessageAndItsButtonsLead() {
        publish(settings("1.2.0", true))
        // getRemoteSettings finishes on this thread, so update is already set when it returns.
        val viewModel = UpdateViewModel().apply { getRemoteSettings() }
        assertTrue(viewModel.update)
        // The view model travels as an Intent extra, so its type must be one that putExtra
        // accepts.
        val intent = Intent().putExtra("viewModel", viewModel)
        val screen = Robolectric.buildActivity(UpdateActivity::class.java, intent).setup().get()
        assertEquals("Version 1.2.0 is out.", screen.findViewById<TextView>(R.id.text).text)
        assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.buttonCancel).visibility)
        screen.findViewById<View>(R.id.buttonContinue).performClick()
        // Continue opens the store page for this app's package.
        assertEquals("market://details?id=mil.beltavel.mcfp.chilldrills", shadowOf(screen).nextStartedActivity.dataString)
        // Cancel is invisible, but performClick still runs its listener, so it leads to
        // MainActivity.
        screen.findViewById<View>(R.id.buttonCancel).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)

        // Turning forceUpdate off on the same model must show Cancel again.
        viewModel.model!!.appUpdateSettings.forceUpdate = false
        val unforced = Robolectric.buildActivity(UpdateActivity::class.java, Intent().putExtra("viewModel", viewModel)).setup().get()
        assertEquals(View.VISIBLE, unforced.findViewById<View>(R.id.buttonCancel).visibility)
    }
}
