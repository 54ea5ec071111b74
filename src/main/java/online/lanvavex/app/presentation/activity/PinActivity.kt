/*
 * Shows a PIN passed in the launch intent, and closes with RESULT_OK when the user presses OK.
 */
package online.lanvavex.app.presentation.activity

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import com.arellomobile.mvp.MvpAppCompatActivity
import online.lanvavex.app.R
import online.lanvavex.app.widgets.PinDigits

class PinActivity : MvpAppCompatActivity() {
    companion object {
        const val PIN_ARG = "pin"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_pin)

        findViewById<Button>(R.id.pinOkButton).apply {
            setOnClickListener {
                // Every result is RESULT_OK with no data; closing another way leaves the platform
                // default, RESULT_CANCELED.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }

        findViewById<PinDigits>(R.id.pinDigits).apply {
            // Takes the PIN string from the PIN_ARG extra.
            setPin(intent.getStringExtra(PIN_ARG))
        }
    }
}
