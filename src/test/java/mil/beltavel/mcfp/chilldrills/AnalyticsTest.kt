/*
 * Checks that opening a drill reaches the analytics library's own logging. The test grants the
 * permissions and binds the measurement service that the library needs. It then taps the first
 * home row and polls the "FA" log tag until the screen_view and audio_drill_selected events appear
 * with their parameters.
 */
package mil.beltavel.mcfp.chilldrills

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.util.Log

import com.google.android.gms.measurement.AppMeasurementService

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {

    @Test
    fun screenEventsAreLoggedByTheAnalyticsLibrary() {
        // The library's verbose event lines are only written when the FA tag is loggable at
        // VERBOSE.
        ShadowLog.setLoggable("FA", Log.VERBOSE)
        // What Android does for an installed app: grants its normal permissions and binds its
        // measurement service.
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
        val service = ComponentName(app, AppMeasurementService::class.java)
        val binder = Robolectric.buildService(AppMeasurementService::class.java).create().get()
            .onBind(Intent("com.google.android.gms.measurement.START").setComponent(service))
        shadowOf(app).setComponentNameAndServiceForBindService(service, binder)

        // Row 0 is the Box Breathing drill, the title the expected parameters name.
        MainScreen().open(0)

        // The library logs each event on its own threads.
        val expected = listOf("name=screen_view", "name=audio_drill_selected", "audio_drill_title=Box Breathing", "play_all_sequence=false")
        // A lambda, so each poll reads the log anew; only event lines with origin app count.
        val logged = { ShadowLog.getLogsForTag("FA").filter { it.msg.startsWith("Logging event: origin=app") }.joinToString { it.msg } }
        // Polls at most 100 times, 200 ms apart, which is about 20 s. Between tries it idles the
        // main looper so posted work runs. The final asserts name whichever string never appeared.
        for (i in 0 until 100) {
            if (expected.all { logged().contains(it) }) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(200)
        }
        expected.forEach { assertTrue(it, logged().contains(it)) }
    }
}
