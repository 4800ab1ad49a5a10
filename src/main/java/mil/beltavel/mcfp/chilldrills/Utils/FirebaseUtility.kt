/*
 * Sends the app's analytics events to Firebase Analytics. Each method builds a Bundle of string
 * parameters and passes it with an event name to logEvent on the one shared instance. Flags such
 * as auto-repeat and play-all are passed in as strings and logged as given, so a report sees text
 * such as "false" rather than a boolean.
 */
package mil.beltavel.mcfp.chilldrills.Utils

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

/**
 * All events share the "audio_drill_title" key, so renaming it in one method splits that event's
 * data from the rest.
 */
object FirebaseUtility {

    /**
     * Fetched once, on first use of this object, so Firebase must be set up before any method here
     * is called.
     */
    private val firebaseAnalytics: FirebaseAnalytics = Firebase.analytics

    /**
     * "screen_view" and "screen_name" are the same strings as FirebaseAnalytics.Event.SCREEN_VIEW
     * and Param.SCREEN_NAME.
     */
    fun ScreenSelected (audioTitle: String, screenName: String)
    {
        val bundle = Bundle().apply {
            // Set the screen name
            putString("screen_name", screenName)
            // The drill title is added so this screen_view can be joined with the drill events on
            // the shared key.
            putString("audio_drill_title", audioTitle)
        }
        // Log the event
        firebaseAnalytics.logEvent("screen_view", bundle)
    }

    /**
     * Logs only the title; selectAudioDrill logs the same event name with one more parameter.
     */
    fun AudioDrillSelected(audioTitle: String)
    {
        val bundle = Bundle().apply {
            putString("audio_drill_title", audioTitle)
        }
        // Log the event
        firebaseAnalytics.logEvent("audio_drill_selected", bundle)
    }

    /**
     * The status goes under a key equal to the event name, so "transcript_interaction" names both
     * the event and its parameter.
     */
    fun TranscriptInteraction(audioTitle: String, transcriptStatus: String)
    {
        val bundle = Bundle().apply {
            putString("audio_drill_title", audioTitle)
            putString("transcript_interaction", transcriptStatus)
        }
        // Log the event
        firebaseAnalytics.logEvent("transcript_interaction", bundle)
    }

    /**
     * As with the transcript event, the parameter key repeats the event name "audio_interaction".
     */
    fun AudioInteraction(audioTitle: String, audioStatus: String)
    {
        val bundle = Bundle().apply {

            putString("audio_drill_title", audioTitle)
            putString("audio_interaction", audioStatus)
        }
        // Log the event
        firebaseAnalytics.logEvent("audio_interaction", bundle)
    }

    /**
     * Carries no drill title, so menu events cannot be joined to drill events on the shared key.
     */
    fun menuItemSelected(menuItem: String)
    {
            val bundle = Bundle().apply {

            putString("menu_item_selected", menuItem)
        }
        // Log the event
        firebaseAnalytics.logEvent("menu_item_selected", bundle)
    }

    fun connectCall() {
        // The screen is always "about", whichever screen calls this.
        firebaseAnalytics.logEvent("connect_call",Bundle().apply {
            putString("screen_name","about")
        })
    }

    fun appDownload() {
        // The event is logged without parameters
        firebaseAnalytics.logEvent("app_download", null)
    }

    fun init(context: Context) {
    }

    fun selectAudioDrill(title: String, playAll: String) {
        // Same event name as AudioDrillSelected; only this caller adds "play_all_sequence", so
        // reports see that parameter on some of these events only.
        firebaseAnalytics.logEvent("audio_drill_selected",Bundle().apply {
            putString("audio_drill_title",title)
            putString("play_all_sequence",playAll)
        })
    }

    /**
     * autoRepeat and playAll are logged exactly as passed; nothing here checks their values.
     */
    fun audioDrillStarted(title: String, autoRepeat: String, playAll: String) {
        firebaseAnalytics.logEvent("audio_drill_start",Bundle().apply {
            putString("audio_drill_title", title)
            putString("auto_repeat", autoRepeat)
            putString("play_all_sequence", playAll)
        })
    }

    /**
     * Same three parameters as audioDrillStarted, so a start and its completion can be matched by
     * value.
     */
    fun audioDrillCompleted(title: String, autoRepeat: String, playAll: String) {
        firebaseAnalytics.logEvent("audio_drill_complete", Bundle().apply {
            putString("audio_drill_title", title)
            putString("auto_repeat", autoRepeat)
            putString("play_all_sequence", playAll)
        })
    }

}
