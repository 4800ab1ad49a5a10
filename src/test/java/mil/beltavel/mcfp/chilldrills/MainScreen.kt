/*
 * Test helpers that start the app's activities through Robolectric and wait for their background
 * work. startSplash and settingsRead wait for the splash's settings thread, then run what it
 * posted back. MainScreen wraps MainActivity with taps on home rows and looks up pager pages by
 * fragment tag.
 */
package mil.beltavel.mcfp.chilldrills

import android.os.Looper
import android.view.View
import android.widget.ListView

import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** SplashActivity as the app starts it, once its settings read, on a thread of its own, has come back. */
fun startSplash(): ActivityController<SplashActivity> = Robolectric.buildActivity(SplashActivity::class.java).setup().also { settingsRead() }

/** Waits until no thread runs the splash's settings read, then runs what it handed to the main thread. */
fun settingsRead() {
    // A thread counts as busy while any frame of its stack belongs to SplashActivity; the check
    // repeats every 10 ms.
    while (Thread.getAllStackTraces().values.any { trace -> trace.any { it.className == SplashActivity::class.java.name } }) Thread.sleep(10)
    // Idling afterwards runs what the thread posted to the main thread, such as showing the update
    // dialog.
    shadowOf(Looper.getMainLooper()).idle()
}

/** MainActivity as the app starts it, with the taps the tests make. */
class MainScreen {

    val controller: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()
    val activity: MainActivity = controller.get()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Taps home row n and gives the detail page the pager shows. */
    fun open(n: Int): View {
        idle()
        val list = activity.findViewById<ListView>(R.id.listChillErills)
        // performItemClick needs a row view, so getView builds a fresh one; the position and the
        // id are both n.
        list.performItemClick(list.adapter.getView(n, null, list), n, n.toLong())
        idle()
        return page(n)
    }

    /**
     * FragmentStateAdapter tags page fragments "f" plus the item id, which equals the position
     * here. The !! fails the test if that page was never created.
     */
    fun page(n: Int): View = activity.supportFragmentManager.findFragmentByTag("f$n")!!.requireView()
}
