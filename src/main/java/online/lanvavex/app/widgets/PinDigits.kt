/*
 * Shows a PIN of four to six characters, one per TextView in the pin_digits layout. The
 * constructor inflates the layout and passes the PinDigits styleable's first attribute to setPin,
 * recycling the typed array even if that call throws. setPin fills views 1 to 4 for every
 * supported length and shows or hides views 5 and 6 to match. Any other length clears the first
 * four and hides the last two.
 */
package online.lanvavex.app.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import online.lanvavex.app.R

class PinDigits @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    ConstraintLayout(context, attrs, defStyle) {

    init {
        inflate(context, R.layout.pin_digits, this)

        // An absent pin attribute yields null here, which setPin ignores, leaving the layout's own
        // texts in place.
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.PinDigits, 0, 0)

        try {
            setPin(typedArray.getString(0))
        } finally {
            typedArray.recycle()
        }
    }

    fun setPin(pin: String?) {
        // Null leaves every view unchanged. Views 5 and 6 are set visible or gone in each branch,
        // so a later call with a shorter PIN, for example six digits and then four, hides the
        // leftover cells.
        pin?.let {
            when (pin.length) {
                4 -> {
                    findViewById<TextView>(R.id.pinDigitTextView1).text = pin[0].toString()
                    findViewById<TextView>(R.id.pinDigitTextView2).text = pin[1].toString()
                    findViewById<TextView>(R.id.pinDigitTextView3).text = pin[2].toString()
                    findViewById<TextView>(R.id.pinDigitTextView4).text = pin[3].toString()
                    findViewById<TextView>(R.id.pinDigitTextView5).visibility = View.GONE
                    findViewById<TextView>(R.id.pinDigitTextView6).visibility = View.GONE
                }
                5 -> {
                    findViewById<TextView>(R.id.pinDigitTextView1).text = pin[0].toString()
                    findViewById<TextView>(R.id.pinDigitTextView2).text = pin[1].toString()
                    findViewById<TextView>(R.id.pinDigitTextView3).text = pin[2].toString()
                    findViewById<TextView>(R.id.pinDigitTextView4).text = pin[3].toString()
                    findViewById<TextView>(R.id.pinDigitTextView5).apply {
                        text = pin[4].toString()
                        visibility = View.VISIBLE
                    }
                    findViewById<TextView>(R.id.pinDigitTextView6).visibility = View.GONE
                }
                6 -> {
                    findViewById<TextView>(R.id.pinDigitTextView1).text = pin[0].toString()
                    findViewById<TextView>(R.id.pinDigitTextView2).text = pin[1].toString()
                    findViewById<TextView>(R.id.pinDigitTextView3).text = pin[2].toString()
                    findViewById<TextView>(R.id.pinDigitTextView4).text = pin[3].toString()
                    findViewById<TextView>(R.id.pinDigitTextView5).apply {
                        text = pin[4].toString()
                        visibility = View.VISIBLE
                    }
                    findViewById<TextView>(R.id.pinDigitTextView6).apply {
                        text = pin[5].toString()
                        visibility = View.VISIBLE
                    }
                }
                else -> {
                    findViewById<TextView>(R.id.pinDigitTextView1).text = ""
                    findViewById<TextView>(R.id.pinDigitTextView2).text = ""
                    findViewById<TextView>(R.id.pinDigitTextView3).text = ""
                    findViewById<TextView>(R.id.pinDigitTextView4).text = ""
                    findViewById<TextView>(R.id.pinDigitTextView5).visibility = View.GONE
                    findViewById<TextView>(R.id.pinDigitTextView6).visibility = View.GONE
                }
            }
        }
    }
}
