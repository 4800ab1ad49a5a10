package mil.beltavel.mcfp.chilldrills

import android.os.Looper
import android.view.View
import android.widget.ListView

import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** MainActivity as the app starts it, with the taps the tests make. */
class MainScreen {

    val activity: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Taps home row n and gives the detail page the pager shows. */
    fun open(n: Int): View {
        idle()
        val list = activity.findViewById<ListView>(R.id.listChillErills)
        list.performItemClick(list.adapter.getView(n, null, list), n, n.toLong())
        idle()
        return page(n)
    }

    fun page(n: Int): View = activity.supportFragmentManager.findFragmentByTag("f$n")!!.requireView()
}
