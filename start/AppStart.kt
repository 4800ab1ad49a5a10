/*
 * Drives the app screen by screen under Robolectric. start installs the files.example handler,
 * builds the splash and advances the main looper. For each step it then clicks, advances the
 * looper again, calls follow and calls show. follow swaps in the activity that the current one
 * started, so activity always names the screen the next step acts on. show draws the topmost
 * window to a PNG and walks every window's view tree to print its texts. Waiting is done on
 * Robolectric's simulated clock, not in real seconds.
 */
package mil.beltavel.mcfp.chilldrills

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

import java.io.File
import java.time.Duration

import kotlin.system.exitProcess

import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start under Robolectric (not a test): the manifest's App and launcher SplashActivity,
 * the main looper run past the splash, then the activity it started. Each of the steps (property
 * steps) then taps a view by its id name, or a home row as row:N. After each, the screen's texts
 * are printed and a screenshot is written to target/screen-N.png.
 * Run: mvn -q test-compile exec:java [-Dsteps="row:0 showtranscript"]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        // Installed before the splash is built, so https requests made during startup already
        // reach the local files.
        FilesExampleHost.install()
        var activity: Activity = startSplash().get()
        // Runs messages posted with delays of up to two seconds, such as the splash's timed start
        // of the next screen.
        idle(Duration.ofSeconds(2))
        activity = follow(activity)
        show(activity, 0)
        // An unset property gives a single empty item, and double spaces give more of them; the
        // filter drops these. i counts from 0, so the step screenshots are screen-1 onward, after
        // the start screen's screen-0.
        System.getProperty("steps", "").split(" ").filter { it.isNotEmpty() }.forEachIndexed { i, step ->
            println("> $step")
            if (step.startsWith("row:")) {
                val list = activity.findViewById<ListView>(R.id.listChillErills)
                // For "row:3", substring(4) gives "3" and so row 3. A part that is not a number
                // throws NumberFormatException and fails the run.
                val row = step.substring(4).toInt()
                // The row view is built fresh by the adapter, and the position is also passed as
                // the item id.
                list.performItemClick(list.adapter.getView(row, null, list), row, row.toLong())
            } else {
                // Dialog windows come before the activity's decor view, so a view in an open
                // dialog wins when both have the id. If no window has it, firstNotNullOf throws.
                dialogs(activity).plus(activity.window.decorView)
                    .firstNotNullOf { it.findViewById<View>(activity.resources.getIdentifier(step, "id", activity.packageName)) }
                    .performClick()
            }
            idle(Duration.ofSeconds(1))
            activity = follow(activity)
            show(activity, i + 1)
        }
    }

    /** Prints what the activity started last; an activity of this app is brought up, as Android does. */
    private fun follow(activity: Activity): Activity {
        // Taking the intent removes it from the shadow's queue, so each call follows at most one
        // started activity.
        val intent = shadowOf(activity).nextStartedActivity ?: return activity
        println("started: $intent ${intent.extras ?: ""}")
        // An intent with no component, such as one for another app, is only printed, and the
        // current activity stays.
        val component = intent.component ?: return activity
        // setup runs the lifecycle through resume and makes the activity visible, so it is laid
        // out before show reads it.
        val next = Robolectric.buildActivity(Class.forName(component.className).asSubclass(Activity::class.java), intent).setup().get()
        idle(Duration.ZERO)
        return next
    }

    private fun idle(time: Duration) = shadowOf(Looper.getMainLooper()).idleFor(time)

    private fun dialogs(activity: Activity) = (activity as FragmentActivity).supportFragmentManager.fragments
        .filterIsInstance<DialogFragment>().mapNotNull { it.dialog?.window?.decorView }

    /** Prints the shown texts and content descriptions, the dialogs last, and saves a screenshot. */
    private fun show(activity: Activity, n: Int) {
        println("== ${activity.javaClass.simpleName}")
        val views = listOf(activity.window.decorView) + dialogs(activity)
        // Drawing first also lets a drawer that slides finish its move.
        val root = views.last()
        // createBitmap throws when the window has zero width or height, so the window must already
        // be laid out.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The target folder must already exist, because the output stream does not create it.
        File("target/screen-$n.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        views.forEach { print(it) }
    }

    private fun print(view: View) {
        // A hidden or zero-sized view is skipped together with all its children.
        if (!view.isShown || view.width == 0 || view.height == 0) return
        if (view is TextView && view.text.isNotEmpty()) println(view.text)
        else view.contentDescription?.let { println("[$it]") }
        if (view is ViewGroup) (0 until view.childCount).forEach { print(view.getChildAt(it)) }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // Running through JUnitCore lets exec:java start the class under the Robolectric
            // runner.
            val result = JUnitCore.runClasses(AppStart::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
