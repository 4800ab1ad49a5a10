/*
 * Runs the app's main screen, which switches one area between a home fragment, an about fragment
 * and a ViewPager2 of detail pages, one for each chill drill. To switch, it hides the inactive
 * container and shrinks its layout params to 0x0, and gives the active one MATCH_PARENT, so only
 * one of them takes space in the parent LinearLayout. The flags homeloaded and aboutScreenShowing,
 * plus lastDetailPageIndex, record where the user is, and the back button reads them to decide
 * where to return. A right-side drawer holds menu entries that log an analytics event through
 * FirebaseUtility and then open a fragment, an in-app web view, an external ACTION_VIEW intent, or
 * a confirmation dialog for social links.
 */
package mil.beltavel.mcfp.chilldrills

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.core.view.children
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.navigation.NavigationView
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

import io.github.armcha.autolink.AutoLinkTextView

import mil.beltavel.mcfp.chilldrills.Utils.FirebaseUtility
import mil.beltavel.mcfp.chilldrills.Utils.Web.OpenExternalLinkCustomDialog
import mil.beltavel.mcfp.chilldrills.Utils.Web.WebviewActivity

/**
 * Set in onCreate. Reading it before that throws UninitializedPropertyAccessException.
 */
private lateinit var firebaseAnalytics: FirebaseAnalytics

var navigationSideView: NavigationView? = null

class MainActivity : AppCompatActivity() {

    /**
     * Assigned partway through onCreate, after several listeners that use it are registered. That
     * works only because those lambdas run on later taps; any use earlier in onCreate would throw.
     */
    private lateinit var mDrawerLayout: DrawerLayout

    /**
     * Pager position saved when the about screen opens, so the back button can return to the same
     * detail page.
     */
    var lastDetailPageIndex = 0
    private lateinit var viewPager: ViewPager2
    /**
     * Holds the position most recently built by createFragment, which need not be the page on
     * screen.
     */
    var pageIndex = 0
    /**
     * Its starting value is replaced by the drill count in onCreate before the adapter is set,
     * because getItemCount reads it.
     */
    private var NUM_PAGES = 6
    /**
     * True while the home fragment is the visible content. It starts true and is cleared by the
     * first page selection after home is loaded.
     */
    var homeloaded = true
    var aboutScreenShowing = false
    var autoPlay = false
    var autoRepeat = false
    /**
     * Compared against the difference of two MotionEvent x values, so the unit is pixels.
     */
    val MIN_DISTANCE = 150
    /**
     * Original back button params, kept so hideBackbutton can restore the button's size after
     * shrinking it to 0x0.
     */
    var backbuttonParams: ViewGroup.LayoutParams? = null
    var viewModel: ChillDrillsViewModel = ChillDrillsViewModel()
    /**
     * Touch x positions from the last DOWN and UP events, used by dispatchTouchEvent.
     */
    private var x2: Float = 0.toFloat()
    private var x1: Float = 0.toFloat()
    var currentPage = 0;

    /**
     * Views are wired in order: pager, version label, buttons and drawer. loadHome runs last, once
     * every view it touches and backbuttonParams are ready.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        //Init firebase
        FirebaseApp.initializeApp(applicationContext)

        firebaseAnalytics = Firebase.analytics

        // Tags this install's analytics data with a fixed user property.
        firebaseAnalytics.setUserProperty("buildType","test")

        //enable WebView debugging in debuggable builds
        if (0 != applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // Replaces the instance created at construction. The page count is taken from this one
        // before the adapter is attached.
        viewModel = ChillDrillsViewModel()
        NUM_PAGES = viewModel.model.chillDrills.size
        //lookup the pager
        viewPager = findViewById(R.id.pager)

        //set the pager with an adapter
        val pagerAdapter = ScreenSlidePagerAdapter(this)
        // Until setAdapter runs, the pager has no pages. The adapter's createFragment also calls
        // hideBackbutton, so it relies on the back button view existing.
        viewPager.setAdapter(pagerAdapter)
        viewPager.registerOnPageChangeCallback(screenSlidePageChangeCallback)
        // On the first selection while home is flagged, this hides the back button and clears
        // homeloaded. Later selections show the button. Example: after loadHome, page(3) moves to
        // position 3, which runs this with homeloaded true and hides the button. page() then shows
        // the button again. If the pager is already on that position, no selection event fires and
        // homeloaded stays true.
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                Log.d("frag", position.toString())
                if (homeloaded) {
                    hideBackbutton(true)
                    homeloaded = false
                } else {
                    hideBackbutton(false)
                }
            }


        })


        // The text is also set as the content description, so screen readers announce the same
        // label.
        findViewById<TextView>(R.id.txtVersion).text =
            "version 1.0.3"
        findViewById<TextView>(R.id.txtVersion).contentDescription = "version 1.0.3"

        // The close icon inside the drawer. It closes whichever drawer is open.
        findViewById<ImageButton>(R.id.inside_menu_icon).setOnClickListener {
            mDrawerLayout.closeDrawers()
        }

        // resetView runs first, while the detail page views can still be found, and then the
        // content switches to home.
        findViewById<ImageView>(R.id.chilldrills_logo).setOnClickListener {
            resetView()
            loadHome()

        }


        // Captured here, before any hideBackbutton(true) call replaces the params with a 0x0 set.
        // Captured after that, a restore would keep the button at zero size.
        backbuttonParams = findViewById<ImageButton>(R.id.backbutton).layoutParams

        fun walk(view: ViewGroup) {
            for (child in view.children) {
                if (child is EditText)
                    continue
                if (child is ViewGroup)
                    walk(child)
            }
        }

        // From the about screen, the button returns to home or to the saved detail page, depending
        // on homeloaded. From a detail page, it goes home and reloads the page's web view.
        findViewById<ImageButton>(R.id.backbutton).setOnClickListener {
            if (aboutScreenShowing) {
                if (homeloaded) {
                    loadHome()
                } else {
                    page(lastDetailPageIndex)
                }

                aboutScreenShowing = false
            } else {

                // Assigning to the non-null WebView type throws if the pager currently holds no
                // view with this id.
                var webView: WebView = viewPager.findViewById(R.id.webview)
                loadHome();
                hideBackbutton(true);
                // Reloads the current document in that web view, so whatever it was showing starts
                // over.
                webView.loadUrl("javascript:window.location.reload( true )");
            }

        }


        // FragmentStateAdapter tags each page fragment "f" plus its item id, and the default item
        // id is the position. This lookup therefore finds the current detail fragment, and its
        // onPause is called directly, not through the fragment manager.
        findViewById<TextView>(R.id.txtHome).setOnClickListener {
            mDrawerLayout.closeDrawers()

          var page = supportFragmentManager.findFragmentByTag("f" + viewPager.currentItem)
            page?.onPause()
            loadHome()
        }

        // Only opening the drawer logs a screen event; closing it logs nothing.
        findViewById<ImageButton>(R.id.menu_button).setOnClickListener {
            if (mDrawerLayout.isDrawerOpen(GravityCompat.END)) {
                mDrawerLayout.closeDrawer(Gravity.RIGHT)
            } else {
                mDrawerLayout.openDrawer(Gravity.RIGHT)
                FirebaseUtility.ScreenSelected("", "menu")
            }

        }


        // Saves the current page, sets aboutScreenShowing so the back button knows how to return,
        // then enlarges the fragment container and collapses the pager. This mirrors loadHome but
        // shows FragmentAbout.
        findViewById<TextView>(R.id.txtAbout)
            .setOnClickListener {
                FirebaseUtility.menuItemSelected("about")

                var page = supportFragmentManager.findFragmentByTag("f" + viewPager.currentItem)
                page?.onPause()
                lastDetailPageIndex = viewPager.currentItem
                aboutScreenShowing = true
                hideBackbutton(false)
                mDrawerLayout.closeDrawers()
                findViewById<FrameLayout>(R.id.fragment_container).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.fragment_container).layoutParams =
                    LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                viewPager.visibility = View.INVISIBLE
                viewPager.layoutParams =
                    LinearLayout.LayoutParams(
                        0,
                        0
                    )

                var fragmentAbout = FragmentAbout()

                var fm = supportFragmentManager

                // commit() is asynchronous, so the about fragment is attached on a later
                // main-thread pass, not before this listener returns.
                fm.beginTransaction().replace(R.id.fragment_container, fragmentAbout).commit()

                fm.fragments

            }

        // Read once here and captured by the listeners below, so later resource changes are not
        // picked up until the activity is recreated.
        val urlFeedback = resources.getString(R.string.url_feedback)
        val urlFacebook = resources.getString(R.string.facebook)
        val urlYoutube = resources.getString(R.string.youtube)
        val urlInstagram :String = resources.getString(R.string.instagram)
        val urlTwitter = resources.getString(R.string.twitter)
        val urlPinterest = resources.getString(R.string.pinterest)
        val urlPlayStore =
            "https://play.google.com/store/apps/details?id=mil.beltavel.mcfp.mymilitaryonesource"

        mDrawerLayout = findViewById(R.id.drawer_layout)
        // Locked closed, the drawer cannot be opened by an edge swipe. openDrawer calls from the
        // menu button still open it.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        findViewById<ImageButton>(R.id.btn_modes_app).setOnClickListener {
            FirebaseUtility.appDownload()
            mDrawerLayout.closeDrawers()
            val branchIntent = Intent(Intent.ACTION_VIEW)
            branchIntent.data = Uri.parse(urlPlayStore)
            // This limits the intent to the Play Store app. If that app isn't installed, the same
            // address opens in whatever app handles it.
            branchIntent.setPackage("com.android.vending")
            try {
                startActivity(branchIntent)
            } catch (anfe: ActivityNotFoundException) {
                // Retries with the package restriction cleared. If no app can handle the address
                // at all, this second call throws ActivityNotFoundException, which is not caught.
                startActivity(branchIntent.setPackage(null))
            }

        }
        findViewById<TextView>(R.id.txtFeedback)
            .setOnClickListener {
                FirebaseUtility.menuItemSelected("feedback")
                mDrawerLayout.closeDrawers()
                // WebviewActivity receives the address under the "URL" extra key.
                val intent = Intent(this@MainActivity, WebviewActivity::class.java).apply {
                    putExtra("URL", urlFeedback)
                }
                startActivity(intent)


            }
        // Each NetLink button follows the same pattern: log a menu label, then send ACTION_VIEW
        // for an address from string resources. There is no try/catch, so if no app can view the
        // address, startActivity throws.
        findViewById<ImageButton>(R.id.btn_NetLink1).setOnClickListener {
            FirebaseUtility.menuItemSelected("travel")
            val branchIntent = Intent(Intent.ACTION_VIEW)
            branchIntent.data = Uri.parse(this.getString(R.string.american_forces_travel))
            startActivity(branchIntent)
        }
        findViewById<ImageButton>(R.id.btn_NetLink2).setOnClickListener {
            FirebaseUtility.menuItemSelected("blog")
            val branchIntent = Intent(Intent.ACTION_VIEW)
            branchIntent.data = Uri.parse(this.getString(R.string.blog_brigade))
            startActivity(branchIntent)
        }
        findViewById<ImageButton>(R.id.btn_NetLink3).setOnClickListener {
            FirebaseUtility.menuItemSelected("efmp_and_me")
            val branchIntent = Intent(Intent.ACTION_VIEW)
            branchIntent.data = Uri.parse(this.getString(R.string.efmp_and_me))
            startActivity(branchIntent)
        }
        // Here the intent is built before the event is logged. The order makes no difference
        // because neither step depends on the other.
        findViewById<ImageButton>(R.id.btn_NetLink4).setOnClickListener {
            val branchIntent = Intent(Intent.ACTION_VIEW)
            FirebaseUtility.menuItemSelected("installations")
            branchIntent.data = Uri.parse(this.getString(R.string.military_installations))
            startActivity(branchIntent)
        }
        findViewById<ImageButton>(R.id.btn_NetLink5).setOnClickListener {
            val branchIntent = Intent(Intent.ACTION_VIEW)
            FirebaseUtility.menuItemSelected("onsesource-connect")
            branchIntent.data = Uri.parse(this.getString(R.string.member_connect))
            startActivity(branchIntent)
        }

        findViewById<ImageButton>(R.id.btn_NetLink6).setOnClickListener {
            val branchIntent = Intent(Intent.ACTION_VIEW)
            FirebaseUtility.menuItemSelected("msepjobs")
            branchIntent.data = Uri.parse(this.getString(R.string.military_spouse))
            startActivity(branchIntent)
        }
        findViewById<ImageButton>(R.id.btn_NetLink7).setOnClickListener {
            val branchIntent = Intent(Intent.ACTION_VIEW)
            FirebaseUtility.menuItemSelected("millifelearning")
            branchIntent.data = Uri.parse(this.getString(R.string.millife_learning))
            startActivity(branchIntent)
        }
        findViewById<ImageButton>(R.id.btn_NetLink8).setOnClickListener {
            val branchIntent = Intent(Intent.ACTION_VIEW)
            FirebaseUtility.menuItemSelected("mycaa")
            branchIntent.data = Uri.parse(this.getString(R.string.my_caa))
            startActivity(branchIntent)
        }
        findViewById<ImageButton>(R.id.btn_NetLink9).setOnClickListener {
            val branchIntent = Intent(Intent.ACTION_VIEW)
            FirebaseUtility.menuItemSelected("planmymove")
            branchIntent.data = Uri.parse(this.getString(R.string.plan_my_move))
            startActivity(branchIntent)
        }
        findViewById<ImageButton>(R.id.btn_NetLink10).setOnClickListener {
            val branchIntent = Intent(Intent.ACTION_VIEW)
            FirebaseUtility.menuItemSelected("myseco")
            branchIntent.data = Uri.parse(this.getString(R.string.spouse_education_career))
            startActivity(branchIntent)
        }
        findViewById<ImageButton>(R.id.btn_NetLink11).setOnClickListener {
            val branchIntent = Intent(Intent.ACTION_VIEW)
            FirebaseUtility.menuItemSelected("efmpeducationdirectory")
            branchIntent.data = Uri.parse(this.getString(R.string.education_directory))
            startActivity(branchIntent)
        }

        findViewById<ImageButton>(R.id.btn_NetLink12).setOnClickListener {
            val branchIntent = Intent(Intent.ACTION_VIEW)
            FirebaseUtility.menuItemSelected("statepolicy")
            branchIntent.data = Uri.parse(this.getString(R.string.military_state_policy_source))
            startActivity(branchIntent)
        }
        findViewById<ImageButton>(R.id.btn_NetLink13).setOnClickListener {
            val branchIntent = Intent(Intent.ACTION_VIEW)
            FirebaseUtility.menuItemSelected("onesource")
            branchIntent.data = Uri.parse(this.getString(R.string.military_onesource))
            startActivity(branchIntent)
        }
        findViewById<ImageButton>(R.id.btn_NetLink14).setOnClickListener {
            val branchIntent = Intent(Intent.ACTION_VIEW)
            FirebaseUtility.menuItemSelected("planmydeployment")
            branchIntent.data = Uri.parse(this.getString(R.string.plan_my_deployment))
            startActivity(branchIntent)
        }

        // Each social button opens OpenExternalLinkCustomDialog with the address under the "URL"
        // argument key. isCancelable is false, so back presses and outside taps do not dismiss it;
        // only the dialog's own controls do. All of them share the tag "MyCustomFragment".
        findViewById<ImageButton>(R.id.btn_Facebook).setOnClickListener {
            FirebaseUtility.menuItemSelected("facebook")
            val alert: DialogFragment = OpenExternalLinkCustomDialog()
            val arg = Bundle()
            arg.putString("URL", urlFacebook)
            alert.arguments = arg
            alert.isCancelable = false
            alert.show(supportFragmentManager, "MyCustomFragment")
        }

        findViewById<ImageButton>(R.id.btn_Twitter).setOnClickListener {
            FirebaseUtility.menuItemSelected("twitter")
            val alert: DialogFragment = OpenExternalLinkCustomDialog()
            val arg = Bundle()
            arg.putString("URL", urlTwitter)
            alert.arguments = arg
            alert.isCancelable = false
            alert.show(supportFragmentManager, "MyCustomFragment")
        }

        findViewById<ImageButton>(R.id.btn_YouTube).setOnClickListener {
            FirebaseUtility.menuItemSelected("youtube")
            val alert: DialogFragment = OpenExternalLinkCustomDialog()
            val arg = Bundle()
            arg.putString("URL", urlYoutube)
            alert.arguments = arg
            alert.isCancelable = false
            alert.show(supportFragmentManager, "MyCustomFragment")
        }

        findViewById<ImageButton>(R.id.btn_Instagram).setOnClickListener {
            FirebaseUtility.menuItemSelected("instagram")
            val alert: DialogFragment = OpenExternalLinkCustomDialog()
            val arg = Bundle()
            arg.putString("URL", urlInstagram)
            alert.arguments = arg
            alert.isCancelable = false
            alert.show(supportFragmentManager, "MyCustomFragment")
        }

        findViewById<ImageButton>(R.id.btn_Pinterest).setOnClickListener {
            FirebaseUtility.menuItemSelected("pinterest")
            val alert: DialogFragment = OpenExternalLinkCustomDialog()
            val arg = Bundle()
            arg.putString("URL", urlPinterest)
            alert.arguments = arg
            alert.isCancelable = false
            alert.show(supportFragmentManager, "MyCustomFragment")
        }

        // Starts on home, so homeloaded is true and the back button is hidden on first display.
        loadHome()
    }
    fun netLink(view: View) {
        view.id
    }

    /**
     * Activity-wide findViewById returns the first matching view, and null when no detail page has
     * been inflated. It restores the play button container, hides the transcript and resets the
     * toggle's label to "show".
     */
    fun resetView() {
        val webview = findViewById<WebView>(R.id.webview)
        if (webview != null) {
            Log.d("called", "reset")
            findViewById<RelativeLayout>(R.id.playbutton_container).layoutParams =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            findViewById<RelativeLayout>(R.id.playbutton_container).visibility = View.VISIBLE
            findViewById<AutoLinkTextView>(R.id.transcript).visibility = View.INVISIBLE
            findViewById<Button>(R.id.showtranscript).setText(R.string.show_transcript)
        }
    }

    /**
     * Puts home in front by collapsing the pager to 0x0 and expanding the fragment container. The
     * pager keeps its adapter and current position, so page() can bring it back.
     */
    fun loadHome() {

        homeloaded = true
        viewPager.visibility = View.INVISIBLE
        viewPager.layoutParams =
            LinearLayout.LayoutParams(
                0,
                0
            )
        // Each call makes a new FragmentHome, and replace() removes whatever fragment the
        // container held, such as FragmentAbout.
        var fragmentHome = FragmentHome()
        var fm = supportFragmentManager
        fm.beginTransaction().replace(R.id.fragment_container, fragmentHome).commit()
        hideBackbutton(true)
        findViewById<FrameLayout>(R.id.fragment_container).layoutParams =
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

        findViewById<FrameLayout>(R.id.fragment_container).visibility = View.VISIBLE

        // notifyDataSetChanged makes the adapter rebind its pages against the current item count.
        viewPager.invalidate()
        viewPager.adapter?.notifyDataSetChanged();
    }

    /**
     * Besides hiding the button, hide=true sets 0x0 params so it takes no space in the layout.
     * hide=false restores the params captured in onCreate.
     */
    fun hideBackbutton(hide: Boolean) {
        if (hide) {
            findViewById<ImageButton>(R.id.backbutton).visibility = View.INVISIBLE
            findViewById<ImageButton>(R.id.backbutton).layoutParams =
                LinearLayout.LayoutParams(
                    0,
                    0
                )
        } else {
            findViewById<ImageButton>(R.id.backbutton).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.backbutton).layoutParams = backbuttonParams
        }
    }

    /**
     * Mirror of loadHome: the pager gets MATCH_PARENT and the fragment container is collapsed. The
     * jump has no animation (smoothScroll false).
     */
    fun page(page: Int) {
        viewPager.layoutParams =
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        viewPager.visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.fragment_container).visibility = View.INVISIBLE
        findViewById<FrameLayout>(R.id.fragment_container).layoutParams =
            LinearLayout.LayoutParams(
                0,
                0
            )
        // This can fire onPageSelected, which may hide the back button. That is why
        // hideBackbutton(false) comes after it.
        viewPager.setCurrentItem(page, false)
        hideBackbutton(false)

    }

    /**
     * A move counts only when the horizontal distance exceeds MIN_DISTANCE pixels, e.g. down at
     * x=100 and up at x=300 gives 200 > 150. The event always passes on to super, so it is never
     * consumed here.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Only plain DOWN and UP are matched. Extra-finger events arrive as POINTER actions and
        // fall through.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                x1 = event.x;
            }
            MotionEvent.ACTION_UP -> {
                x2 = event.x;
                val valueX: Float = x2 - x1;
                if (Math.abs(valueX) > MIN_DISTANCE) {
                    // swipe direction is detected but not acted on
                    if (x2 > x1) {
                    } else {
                    }
                }
            }
        }
        return super.dispatchTouchEvent(event)
    }

    /**
     * Pager adapter that creates a FragmentDetail for each chill drill.
     */
    private inner class ScreenSlidePagerAdapter(fa: FragmentActivity) : FragmentStateAdapter(fa) {
        /**
         * Read on every call, so the count follows NUM_PAGES as set in onCreate.
         */
        override fun getItemCount(): Int = NUM_PAGES

        /**
         * Called by the pager when a page needs a new fragment. It also records the position and
         * sets back button visibility, so building a page has these side effects on the activity.
         */
        override fun createFragment(position: Int): Fragment {
            Log.d("pageIndex", position.toString())
            pageIndex = position
            if (homeloaded) {
                hideBackbutton(true)
            } else {
                hideBackbutton(false)
            }
            return FragmentDetail(position)
        }
    }

    /**
     * Assigned as a property initializer, which runs at construction before onCreate, so it exists
     * when onCreate registers it. It only logs the selected position.
     */
    var screenSlidePageChangeCallback: ViewPager2.OnPageChangeCallback =
        object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {

                Log.d("postition", position.toString())
            }
        }

}
