/*
 * Checks the splash start-up. The splash clears the first-launch flag, sets up Firebase, and opens
 * MainActivity only after two seconds of main-looper time, then finishes. It also checks that
 * looking up a drill by title needs an exact match.
 */
package mil.beltavel.mcfp.chilldrills

import android.os.Looper

import com.google.firebase.FirebaseApp

import java.time.Duration

import mil.beltavel.mcfp.chilldrills.Utils.PreferencesUtil

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun splashClearsFirstLaunchFlagThenOpensMainAfterTwoSeconds() {
        FilesExampleHost.install()
        // Robolectric starts each test with empty preferences, so the flag reads its default of
        // true.
        assertTrue(PreferencesUtil.isFirstTimeLaunched)
        val splash = startSplash().get()
        assertFalse(PreferencesUtil.isFirstTimeLaunched)
        assertTrue(FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isNotEmpty())

        // Idling 1500 ms and then 500 ms pins the delay between them: nothing has started at 1.5
        // s, and MainActivity has started by 2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertNull(shadowOf(splash).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun drillByTitleFindsTheDrillOrGivesAnEmptyOne() {
        val viewModel = ChillDrillsViewModel()
        assertEquals("box_breathing.ogg", viewModel.getChillDrillByTitle("Box Breathing").audio)
        // The lookup is case-sensitive: a lower-case title gives a model with all nine fields
        // empty, not null.
        assertEquals(ChillDrillModel("", "", "", "", "", "", "", "", ""), viewModel.getChillDrillByTitle("box breathing"))
    }
}
