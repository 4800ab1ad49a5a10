/*
 * Shows an update prompt for an UpdateViewModel passed in the launching intent under the key
 * "viewModel". onCreate reads that extra, hides the cancel button when the remote settings force
 * an update, and shows the update message. Cancel starts MainActivity, and continue sends the user
 * to the app's store page through openAppInGooglePlay.
 */
package mil.beltavel.mcfp.chilldrills.Update

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import java.util.Observable
import java.util.Observer

import mil.beltavel.mcfp.chilldrills.MainActivity
import mil.beltavel.mcfp.chilldrills.R

class UpdateActivity : AppCompatActivity(),Observer
{

    var viewModel:UpdateViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update)
        if(intent.extras != null)
        {
            viewModel = intent.getSerializableExtra("viewModel") as UpdateViewModel
        }
        // The extra must carry a view model with loaded settings; if any link in this chain is
        // null, the !! throws before the message is set.
        if (viewModel?.model?.appUpdateSettings?.forceUpdate!!)
        {
            findViewById<Button>(R.id.buttonCancel).visibility = View.INVISIBLE
        }
        findViewById<TextView>(R.id.text).text = viewModel?.model?.appUpdateSettings?.updateMessage

        findViewById<Button>(R.id.buttonCancel).setOnClickListener {view ->
            startActivity(Intent(this, MainActivity::class.java))
        }
        findViewById<Button>(R.id.buttonContinue).setOnClickListener {view ->
            openAppInGooglePlay(this)
        }
    }

    // Opens the store app through the market: URI, and falls back to the web store page for the
    // same package id when no activity handles that scheme.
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

    // Observer callback that acts only when the source is an UpdateViewModel, and prints the class
    // of any other observable.
    override fun update(o: Observable?, arg: Any?)
    {
        if (o is UpdateViewModel)
        {
            if (arg is Boolean)
            {
            }
        }
        else
        {
            println(o?.javaClass.toString())

        }
    }
}
