/*
 * Reads and writes the first-launch flag in a private SharedPreferences file named "chilldrills".
 * The file is looked up through App's context on every access.
 */
package mil.beltavel.mcfp.chilldrills.Utils

import android.content.Context

import mil.beltavel.mcfp.chilldrills.App

/**
 * Settings kept in the app's SharedPreferences.
 */
object PreferencesUtil {

    /**
     * Because this is a getter, each use calls App.applicationContext() again, so App must exist
     * before this object is used.
     */
    private val preferences
        get() = App.applicationContext().getSharedPreferences("chilldrills", Context.MODE_PRIVATE)

    /**
     * True until it is set to false.
     */
    var isFirstTimeLaunched: Boolean
        get() = preferences.getBoolean("isFirstTimeLaunched", true)
        set(value) = preferences.edit().putBoolean("isFirstTimeLaunched", value).apply()
}
