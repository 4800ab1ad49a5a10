/*
 * Rounded dialog shown over SplashActivity that offers an app update described by an
 * UpdateViewModel kept in the fragment arguments. onCreateView builds the view, titles it as
 * required or available from the forceUpdate flag, and fills in the update message. Cancel moves
 * on to MainActivity and closes the splash screen, while update opens the store page and then ends
 * the process.
 */
package mil.beltavel.mcfp.chilldrills.Update

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import kotlin.system.exitProcess

import mil.beltavel.mcfp.chilldrills.MainActivity
import mil.beltavel.mcfp.chilldrills.R
import mil.beltavel.mcfp.chilldrills.SplashActivity

class 	UpdateCustomDialog: DialogFragment()
{

    // Kept in the arguments, so a dialog the system recreates still has it.
    var viewModel: UpdateViewModel?
        get() = arguments?.getSerializable("viewModel") as UpdateViewModel?
        set(value) { arguments = Bundle().apply { putSerializable("viewModel", value) } }

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View
	{
		// Gives the dialog window the rounded drawable as its background; dialog!! requires the
		// fragment to be showing as a dialog.
		dialog!!.window?.setBackgroundDrawableResource(R.drawable.rounded_corned)
		val view = inflater.inflate(R.layout.update_dialog_layout, container, false)

        // The host must be SplashActivity, or this cast throws; both button handlers use this
        // reference.
        val splashActivity = activity as SplashActivity
        // On a forced update, cancel is hidden so that only the update button remains, and the
        // title reads "Update Required".
        if (viewModel?.model?.appUpdateSettings?.forceUpdate!!)
        {
            view.findViewById<Button>(R.id.buttonCancel).visibility = View.INVISIBLE
            view.findViewById<TextView>(R.id.title).text = "Update Required"

        }
        else
        {
            view.findViewById<TextView>(R.id.title).text = "Update Available"
        }
        view.findViewById<TextView>(R.id.message).text = viewModel?.model?.appUpdateSettings?.updateMessage

        // Cancel skips the update and carries on to MainActivity, closing the splash screen.
        view.findViewById<Button>(R.id.buttonCancel).setOnClickListener { view ->
            startActivity(Intent(splashActivity, MainActivity::class.java))
            splashActivity.finish()
        }
        view.findViewById<Button>(R.id.buttonUpdate).setOnClickListener { view ->
            openAppInGooglePlay(splashActivity)
            // The process exits with status -1 as soon as the store intent has been started, so
            // the splash flow never resumes.
            exitProcess(-1)
        }
		return view
	}

    override fun onStart()
    {
        super.onStart()
    }

    override fun onPause()
    {
        super.onPause()
    }


    /**
     * Tries the market: URI first and falls back to the web store page when no app handles it, the
     * same lookup that UpdateActivity uses.
     */
    fun openAppInGooglePlay(activity: Activity)
    {
        try
        {
            activity.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + "mil.beltavel.mcfp.chilldrills")
                )
            )
        }
        catch (anfe: ActivityNotFoundException)
        {
            activity.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + "mil.beltavel.mcfp.chilldrills")
                )
            )
        }
    }
}
