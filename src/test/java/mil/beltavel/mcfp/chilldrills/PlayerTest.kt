/*
 * Checks how drill pages drive the audio player in their WebView. Play loads the player HTML; once
 * the page finishes, a javascript: call passes in the drill's audio file. Repeat and play-all are
 * flags on MainActivity that switch each other off and send calls to the player. With play-all on,
 * an "ended" call through the JavaScript bridge moves the pager to the next drill.
 */
package mil.beltavel.mcfp.chilldrills

import android.view.View
import android.webkit.WebView

import androidx.viewpager2.widget.ViewPager2

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayerTest {

    private val screen = MainScreen()
    private val activity = screen.activity

    /** What the page's WebView loaded last, once the player page it was given has finished. */
    private fun loaded(page: View): String {
        val webView = page.findViewById<WebView>(R.id.webview)
        assertEquals("file:///android_asset/html/audioplayer.html", shadowOf(webView).lastLoadedUrl)
        // Robolectric's WebView loads nothing, so the test calls onPageFinished itself. The URL
        // returned is what the client loaded in reply.
        shadowOf(webView).webViewClient.onPageFinished(webView, shadowOf(webView).lastLoadedUrl)
        return shadowOf(webView).lastLoadedUrl
    }

    @Test
    fun playLoadsThePlayerWithTheDrillsAudio() {
        val page = screen.open(0)
        page.findViewById<View>(R.id.playbutton_container).performClick()
        screen.idle()
        assertEquals(View.INVISIBLE, page.findViewById<View>(R.id.playbutton_container).visibility)
        // Play hides its container and sets its height to 0, so it takes no space.
        assertEquals(0, page.findViewById<View>(R.id.playbutton_container).layoutParams.height)
        assertEquals("javascript:webView('./audio/box_breathing.ogg','false')", loaded(page))
    }

    @Test
    fun repeatTogglesTheLoopAndTurnsPlayAllOff() {
        screen.idle()
        // Play-all is turned on first, so the test can check that the repeat tap switches it off.
        activity.findViewById<View>(R.id.playall_sequence).performClick()
        val page = screen.open(0)
        val repeat = page.findViewById<View>(R.id.auto_repeat)
        val webView = page.findViewById<WebView>(R.id.webview)
        repeat.performClick()
        assertTrue(repeat.isSelected)
        assertTrue(activity.autoRepeat)
        assertFalse(activity.autoPlay)
        assertFalse(activity.findViewById<View>(R.id.playall_sequence).isSelected)
        // Each repeat toggle sends a javascript: call to the player rather than reloading the
        // page.
        assertEquals("javascript:repeatAudio()", shadowOf(webView).lastLoadedUrl)
        repeat.performClick()
        assertFalse(repeat.isSelected)
        assertFalse(activity.autoRepeat)
        assertEquals("javascript:disableRepeatAudio()", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun playAllPlaysOnOpenAndMovesToTheNextDrillWhenOneEnds() {
        screen.idle()
        val playAll = activity.findViewById<View>(R.id.playall_sequence)
        // Play-all is set before the drill opens, so the page starts the player without any play
        // tap.
        playAll.performClick()
        assertTrue(playAll.isSelected)
        assertTrue(activity.autoPlay)
        val page = screen.open(0)
        assertEquals("javascript:webView('./audio/box_breathing.ogg','false')", loaded(page))

        // JSBridge is the object the page registered for the player's script. Calling it directly
        // does what the script does when the audio ends.
        val bridge = shadowOf(page.findViewById<WebView>(R.id.webview)).getJavascriptInterface("JSBridge")
        (bridge as FragmentDetail.JSBridge).autoplayChillDrill("ended")
        screen.idle()
        assertEquals(1, activity.findViewById<ViewPager2>(R.id.pager).currentItem)
        // The next page, f1, loads the next drill's audio in the same form.
        assertEquals("javascript:webView('./audio/muscle_release.ogg','false')", loaded(screen.page(1)))
    }
}
