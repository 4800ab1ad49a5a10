/*
 * Checks MainActivity's drawer and menu. The end drawer opens only through its buttons. Back, the
 * logo and the menu's Home return to the home list, and About returns to wherever it was opened.
 * Feedback uses the in-app WebView, social links first ask through OpenExternalLinkCustomDialog,
 * and the other links and the app download open in outside apps.
 */
package mil.beltavel.mcfp.chilldrills

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager2.widget.ViewPager2

import java.time.Duration

import mil.beltavel.mcfp.chilldrills.Utils.Web.OpenExternalLinkCustomDialog
import mil.beltavel.mcfp.chilldrills.Utils.Web.WebviewActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MenuTest {

    private val screen = MainScreen()
    private val activity = screen.activity

    /**
     * Idles after each click so that posted fragment transactions and dialog shows finish before
     * the test looks.
     */
    private fun tap(id: Int) {
        activity.findViewById<View>(id).performClick()
        screen.idle()
    }

    /**
     * Checks the fragment and three visibilities together, because each return path must reset all
     * of them, not only swap the fragment.
     */
    private fun homeShown() = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is FragmentHome &&
        activity.findViewById<View>(R.id.fragment_container).visibility == View.VISIBLE &&
        activity.findViewById<View>(R.id.pager).visibility == View.INVISIBLE &&
        activity.findViewById<View>(R.id.backbutton).visibility == View.INVISIBLE

    /**
     * Checks the position as well as visibility, so returning to the pager at the wrong drill
     * fails.
     */
    private fun pagerShows(n: Int) = activity.findViewById<View>(R.id.pager).visibility == View.VISIBLE &&
        activity.findViewById<ViewPager2>(R.id.pager).currentItem == n

    @Test
    fun menuButtonOpensAndClosesTheLockedEndDrawer() {
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        // The drawer slides: time passes, then it settles where the slide ends.
        fun settled(): Boolean {
            // One second of looper time covers the slide; computeScroll then applies the position
            // the scroller ended on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            drawer.computeScroll()
            screen.idle()
            return drawer.isDrawerOpen(GravityCompat.END)
        }
        // LOCKED_CLOSED stops swipes from opening the end drawer, so only the buttons tapped below
        // can open it.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.END))
        tap(R.id.menu_button)
        assertTrue(settled())
        tap(R.id.menu_button)
        assertFalse(settled())
        tap(R.id.menu_button)
        assertTrue(settled())
        // The icon inside the drawer closes it, as the menu button does.
        tap(R.id.inside_menu_icon)
        assertFalse(settled())
    }

    @Test
    fun backLogoAndMenuHomeReturnHome() {
        // Each of the three exits is tried from a detail page, so the pager is showing before
        // every tap.
        screen.open(1)
        tap(R.id.backbutton)
        assertTrue(homeShown())
        screen.open(1)
        tap(R.id.chilldrills_logo)
        assertTrue(homeShown())
        screen.open(1)
        tap(R.id.txtHome)
        assertTrue(homeShown())
    }

    @Test
    fun aboutShowsInTheContainerAndBackReturnsWhereItWasOpened() {
        screen.idle()
        tap(R.id.txtAbout)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is FragmentAbout)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.pager).visibility)
        // Besides being hidden, the pager gets width 0 so it takes no space while About shows.
        assertEquals(0, activity.findViewById<View>(R.id.pager).layoutParams.width)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.backbutton).visibility)
        tap(R.id.backbutton)
        assertTrue(homeShown())

        // About opened from drill 2 must go back to the pager at item 2, not to home.
        screen.open(2)
        tap(R.id.txtAbout)
        tap(R.id.backbutton)
        assertTrue(pagerShows(2))
    }

    @Test
    fun feedbackOpensItsPageInTheWebview() {
        tap(R.id.txtFeedback)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(WebviewActivity::class.java.name, intent.component!!.className)
        assertEquals(activity.getString(R.string.url_feedback), intent.getStringExtra("URL"))
        // Starting WebviewActivity from the captured intent checks that the address reaches the
        // WebView unchanged.
        val web = Robolectric.buildActivity(WebviewActivity::class.java, intent).setup().get()
        assertEquals(activity.getString(R.string.url_feedback), shadowOf(web.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }

    @Test
    fun socialLinksAskBeforeLeavingTheApp() {
        // Each social button maps to the string resource holding its address; both the dialog
        // argument and the started intent must carry that address.
        val links = mapOf(R.id.btn_Facebook to R.string.facebook, R.id.btn_Twitter to R.string.twitter,
            R.id.btn_YouTube to R.string.youtube, R.id.btn_Instagram to R.string.instagram, R.id.btn_Pinterest to R.string.pinterest)
        for ((button, url) in links) {
            tap(button)
            // The dialog is found under the tag MainActivity shows it with.
            val dialog = activity.supportFragmentManager.findFragmentByTag("MyCustomFragment") as OpenExternalLinkCustomDialog
            assertEquals(activity.getString(url), dialog.requireArguments().getString("URL"))
            // Cancel must start nothing and remove the dialog.
            dialog.requireView().findViewById<View>(R.id.buttonCancel).performClick()
            screen.idle()
            assertNull(shadowOf(activity).nextStartedActivity)
            assertNull(activity.supportFragmentManager.findFragmentByTag("MyCustomFragment"))

            // The first dialog was dismissed, so tapping again shows a new one.
            tap(button)
            (activity.supportFragmentManager.findFragmentByTag("MyCustomFragment") as OpenExternalLinkCustomDialog)
                .requireView().findViewById<View>(R.id.buttonContinue).performClick()
            screen.idle()
            // Continue must start an ACTION_VIEW for the same address and remove the dialog.
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(activity.getString(url), intent.dataString)
            assertNull(activity.supportFragmentManager.findFragmentByTag("MyCustomFragment"))
        }
    }

    @Test
    fun netLinksAndAppDownloadOpenTheirAddresses() {
        // Fourteen links, each paired with the string resource holding its address; each must open
        // directly, with no dialog.
        val links = listOf(R.id.btn_NetLink1 to R.string.american_forces_travel, R.id.btn_NetLink2 to R.string.blog_brigade,
            R.id.btn_NetLink3 to R.string.efmp_and_me, R.id.btn_NetLink4 to R.string.military_installations,
            R.id.btn_NetLink5 to R.string.member_connect, R.id.btn_NetLink6 to R.string.military_spouse,
            R.id.btn_NetLink7 to R.string.millife_learning, R.id.btn_NetLink8 to R.string.my_caa,
            R.id.btn_NetLink9 to R.string.plan_my_move, R.id.btn_NetLink10 to R.string.spouse_education_career,
            R.id.btn_NetLink11 to R.string.education_directory, R.id.btn_NetLink12 to R.string.military_state_policy_source,
            R.id.btn_NetLink13 to R.string.military_onesource, R.id.btn_NetLink14 to R.string.plan_my_deployment)
        for ((button, url) in links) {
            tap(button)
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(activity.getString(url), intent.dataString)
        }
        tap(R.id.btn_modes_app)
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/apps/details?id=mil.beltavel.mcfp.mymilitaryonesource", store.dataString)
        // The app download intent is pinned to the store app's package.
        assertEquals("com.android.vending", store.`package`)

        // Without the store app, the same address opens in the app that handles it.
        shadowOf(activity.application).checkActivities(true)
        // Registers a browser only for the bare address, with no package set.
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(store.dataString)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        tap(R.id.btn_modes_app)
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(store.dataString, browser.dataString)
        // The fallback intent has no package, so the registered browser handles it.
        assertNull(browser.`package`)
    }
}
