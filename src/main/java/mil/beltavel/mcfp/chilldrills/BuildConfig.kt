/*
 * Version constants; the home screen and update tests expect VERSION_NAME to be 1.0.3.
 */
package mil.beltavel.mcfp.chilldrills

/**
 * The app's version, as the manifest gives it (versionName, versionCode).
 */
object BuildConfig {
    const val VERSION_NAME = "1.0.3"
    const val VERSION_CODE = 4
}
