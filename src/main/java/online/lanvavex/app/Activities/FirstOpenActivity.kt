/*
 * Shows the first-launch slides, with a continue button that appears only on the last slide.
 * Tapping continue clears the first-run flag, opens the login screen matching the auth mode passed
 * in the intent, and closes this screen.
 */
package online.lanvavex.app.Activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.chabbal.slidingdotsplash.SlidingSplashView

import online.lanvavex.app.LanvaVexApplication
import online.lanvavex.app.DataModels.brandinginfo.AuthMode
import online.lanvavex.app.Preferences
import online.lanvavex.app.R
import online.lanvavex.app.presentation.activity.SmsLoginActivity

class FirstOpenActivity : BaseLanvavexActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stops setup early when the base activity's shouldAbort returns true.
        if (shouldAbort()) return

        setContentView(R.layout.first_open_activity)

        // The extra must be set, as newIntent does; if it is missing, this cast throws.
        val authMode = intent.getSerializableExtra(KEY_AUTH) as AuthMode
        val slidesArrayLength = resources.getIntArray(R.array.img_id_arr).size
        findViewById<SlidingSplashView>(R.id.splash).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageSelected(position: Int) {
                // Continue is visible only on the last index. For example, with 4 entries in
                // img_id_arr it shows on index 3.
                findViewById<TextView>(R.id.contButton).visibility = if (position == slidesArrayLength-1) View.VISIBLE else View.GONE
            }
        })
        val contButton: TextView = findViewById(R.id.contButton)
        contButton.setOnClickListener {
            Preferences.firstRun = false
            // The when is used as an expression, so it must cover every AuthMode; a new mode needs
            // a branch here.
            val activityClass = when(authMode){
                AuthMode.Sms -> SmsLoginActivity::class.java
                AuthMode.Password -> PasswordLoginActivity::class.java
            }
            startActivity(Intent(this, activityClass))
            finish()
        }
    }

    companion object {
        private const val KEY_AUTH = "auth"

        /**
         * Creates the intent from the application instance and puts authMode under KEY_AUTH for
         * onCreate to read.
         */
        fun newIntent(authMode: AuthMode): Intent =
            Intent(LanvaVexApplication.getInstance(), FirstOpenActivity::class.java).apply {
                putExtra(KEY_AUTH, authMode)
            }
    }
}
