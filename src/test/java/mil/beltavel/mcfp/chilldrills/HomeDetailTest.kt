/*
 * Checks the home list and the drill detail pages against ChillDrillsViewModel's data. It covers
 * each row's text, image and content description, and the page a tapped row shows in the
 * ViewPager2. It also covers swiping, rotation, the transcript toggle and its links, and that
 * copying assets writes whole files. Detail pages are found by their fragment tags, "f" plus the
 * position.
 */
package mil.beltavel.mcfp.chilldrills

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.viewpager2.widget.ViewPager2

import io.github.armcha.autolink.AutoLinkTextView

import java.io.File

import mil.beltavel.mcfp.chilldrills.Utils.Web.WebviewActivity

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeDetailTest {

    private val screen = MainScreen()
    private val activity = screen.activity
    /**
     * A fresh view model supplies the expected data; the tests rely on it building the same list
     * the activity shows.
     */
    private val drills = ChillDrillsViewModel().model.chillDrills

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun homeListsEveryDrill() {
        screen.idle()
        val list = activity.findViewById<ListView>(R.id.listChillErills)
        assertEquals(drills.size, list.adapter.count)
        drills.forEachIndexed { i, drill ->
            val row = list.adapter.getView(i, null, list)
            assertEquals(drill.title, text(row, R.id.name))
            assertEquals(drill.label, text(row, R.id.label))
            assertEquals(drill.shortDescription, text(row, R.id.description))
            // The row reads as label, title and short description, joined by semicolons in that
            // order.
            assertEquals("${drill.label};${drill.title};${drill.shortDescription}", row.contentDescription)
            assertNotNull(row.findViewById<ImageView>(R.id.image).drawable)
        }
        // On home the back button is INVISIBLE, so it is hidden but keeps its space.
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.backbutton).visibility)
        // Must agree with BuildConfig.VERSION_NAME; changing the version means changing this
        // string too.
        assertEquals("version 1.0.3", activity.findViewById<TextView>(R.id.txtVersion).text)
    }

    @Test
    fun tappedRowShowsItsDrillAndSwipingMovesOn() {
        val page = screen.open(2)
        val drill = drills[2]
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.pager).visibility)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.fragment_container).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.backbutton).visibility)
        assertEquals(drill.label, text(page, R.id.label))
        assertEquals(drill.title, text(page, R.id.title))
        assertEquals(drill.description, text(page, R.id.description))
        assertEquals(drill.author, text(page, R.id.author))
        // Duration shows as m:ss followed by "min". Its content description spells the parts out,
        // so 2:30 becomes "2 minutes;30 seconds".
        assertEquals("2:30 min", text(page, R.id.duration))
        assertEquals("2 minutes;30 seconds", page.findViewById<View>(R.id.duration).contentDescription)
        assertNotNull(page.findViewById<ImageView>(R.id.image).drawable)

        // Setting currentItem moves the pager as a swipe would. After idling, the fragment tagged
        // f1 holds drill 1.
        activity.findViewById<ViewPager2>(R.id.pager).currentItem = 1
        screen.idle()
        val next = activity.supportFragmentManager.findFragmentByTag("f1")!!.requireView()
        assertEquals(drills[1].title, text(next, R.id.title))
    }

    @Test
    fun drillPageRecreatedOnRotationShowsItsDrill() {
        screen.open(2)
        // recreate() destroys and rebuilds the activity as a rotation does. The rebuilt f2 page
        // must still show drill 2.
        screen.controller.recreate()
        screen.idle()
        // controller.get() is read again because recreate() replaces the activity, and the
        // activity field still points at the old one.
        val page = screen.controller.get().supportFragmentManager.findFragmentByTag("f2")!!.requireView()
        assertEquals(drills[2].title, text(page, R.id.title))
    }

    @Test
    fun transcriptTogglesAndItsButtonHidesWhenEmpty() {
        val page = screen.open(0)
        val button = page.findViewById<Button>(R.id.showtranscript)
        val transcript = page.findViewById<View>(R.id.transcript)
        // Each tap flips both the transcript's visibility and the button's label.
        button.performClick()
        assertEquals(View.VISIBLE, transcript.visibility)
        assertEquals(activity.getString(R.string.hide_transctip), button.text)
        button.performClick()
        assertEquals(View.INVISIBLE, transcript.visibility)
        assertEquals(activity.getString(R.string.show_transcript), button.text)

        // Drill 1's transcript is empty, which is the case where the show-transcript button must
        // be hidden.
        assertEquals("", drills[1].transcript)
        assertEquals(View.INVISIBLE, screen.open(1).findViewById<View>(R.id.showtranscript).visibility)
    }

    @Test
    fun transcriptLinksDialOrOpenTheWebPage() {
        val transcript = screen.open(2).findViewById<AutoLinkTextView>(R.id.transcript)
        val text = transcript.text as Spanned
        // Taps the one clickable span that covers exactly the given text. single() fails the test
        // if no span, or more than one, matches.
        fun tap(link: String) = text.getSpans(0, text.length, ClickableSpan::class.java)
            .single { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) == link }.onClick(transcript)

        // A phone number opens the dialer with a tel: URI; it does not place a call.
        tap("800-555-0199")
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:800-555-0199", dial.dataString)

        // A web link opens the app's own WebviewActivity, with the address passed in the "URL"
        // extra.
        tap("www.example.org/support")
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(WebviewActivity::class.java.name, web.component!!.className)
        assertEquals("https://www.militaryonesource.mil", web.getStringExtra("URL"))
    }

    @Test
    fun copyFromAssetsWritesEachFileWhole() {
        val app = RuntimeEnvironment.getApplication() as App
        app.copyFromAssets("images")
        val names = app.assets.list("images")!!
        // Requires at least one asset longer than 1024 bytes, so the comparison below covers a
        // file bigger than that, not only small ones.
        assert(names.any { app.assets.open("images/$it").use { s -> s.readBytes().size > 1024 } })
        for (name in names) {
            val asset = app.assets.open("images/$name").use { it.readBytes() }
            // Compares byte for byte with the copy under filesDir/images, using the file name as
            // the failure message.
            assertArrayEquals(name, asset, File(app.filesDir, "images/$name").readBytes())
        }
    }
}
