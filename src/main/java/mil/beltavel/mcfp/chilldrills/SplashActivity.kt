package mil.beltavel.mcfp.chilldrills

import android.content.Intent
import android.os.Bundle
import android.os.Handler

import androidx.appcompat.app.AppCompatActivity

import mil.beltavel.mcfp.chilldrills.Update.UpdateCustomDialog
import mil.beltavel.mcfp.chilldrills.Update.UpdateViewModel
import mil.beltavel.mcfp.chilldrills.Utils.PreferencesUtil

class SplashActivity : AppCompatActivity() {
    // Splash screen timer
    private  val SPLASH_TIME_OUT:Long = 2000
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash)

        // Only the first launch finds this true, and the flag is cleared at once.
        if (PreferencesUtil.isFirstTimeLaunched) {
            PreferencesUtil.isFirstTimeLaunched = false
        }

        //Setup update view
        val updateViewModel = UpdateViewModel()
        // The settings are read off the main thread, so a slow or unreachable network can't freeze
        // the splash screen.
        Thread {
            updateViewModel.getRemoteSettings()

            // The update flag is read once getRemoteSettings() has returned, back on the main
            // thread, unless this screen has been destroyed meanwhile.
            handler.post {
                if (isDestroyed) return@post
                if(updateViewModel.update) {
                    val cstDialog = UpdateCustomDialog()
                    cstDialog.viewModel = updateViewModel
                    // With cancelable set to false, the back key and outside touches do not dismiss the
                    // dialog. This branch never opens MainActivity here.
                    cstDialog.setCancelable(false)
                    cstDialog.show(supportFragmentManager, "MyCustomFragment")
                } else {
                    // After 2000 ms this opens MainActivity. finish() then removes the splash screen from
                    // the back stack.
                    handler.postDelayed({
                        val i = Intent(this@SplashActivity, MainActivity::class.java)
                        startActivity(i)

                        // close this activity
                        finish()
                    }, SPLASH_TIME_OUT)
                }
            }
        }.start()
    }

    // A screen destroyed during its wait, as on rotation, drops its pending steps; the new one
    // makes its own.
    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
