/*
 * Scooter variant of LicencePlate that fills in its hooks: initializeView inflates the scooter
 * plate layout into this view, and setCarNumber writes the given number, or empty text for null,
 * into textRegNumber.
 */
package online.lanvavex.app.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import online.lanvavex.app.R

class LicensePlateScooter @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LicencePlate(context, attrs, defStyle) {

    override fun initializeView() {
        inflate(context, R.layout.licence_plate_scooter_layout, this)
    }

    override fun setCarNumber(carNumber: String?) {
        (findViewById(R.id.textRegNumber) as TextView).text = carNumber
    }
}
