/*
 * Builds the warning shown before leaving the app. The layout supplies the Continue and Cancel
 * buttons. Continue hands the "URL" argument to whichever app handles ACTION_VIEW, then dismisses
 * the dialog.
 */
package mil.beltavel.mcfp.chilldrills.Utils.Web

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.DialogFragment

import mil.beltavel.mcfp.chilldrills.R

/**
 * Warns that the link in the "URL" argument leaves the app. Continue opens it, Cancel closes.
 */
class OpenExternalLinkCustomDialog : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // When the fragment is shown embedded rather than as a dialog, dialog is null and the ?.
        // calls skip styling the window.
        dialog?.window?.setBackgroundDrawableResource(R.drawable.rounded_corned)
        val view = inflater.inflate(R.layout.external_link_dialog_layout, container, false)
        view.findViewById<Button>(R.id.buttonContinue).setOnClickListener {
            // The argument is read at tap time; arguments are restored on recreation, so the link
            // survives a rotation. requireArguments() throws if the dialog was created without
            // arguments.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(requireArguments().getString("URL"))))
            dismiss()
        }
        view.findViewById<Button>(R.id.buttonCancel).setOnClickListener {
            dismiss()
        }
        return view
    }
}
