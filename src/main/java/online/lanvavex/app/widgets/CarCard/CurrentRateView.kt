/*
 * Shows the rate block of a car card: a price, a currency or label line, an overmileage or title
 * line, one action button and a PIN group, all inflated from one layout into this
 * ConstraintLayout. Each update overload rewrites these child views from the data it is given. The
 * longer overload, which init also runs, can show a time pack's remaining time instead of a price,
 * and it picks the button text from the vehicle type and order stage. Button taps go to the one
 * callback stored by onButtonClick. Views are looked up by id on every call instead of being kept
 * in fields.
 */
package online.lanvavex.app.widgets.CarCard

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import online.lanvavex.app.DataModels.LockParameters
import online.lanvavex.app.R
import online.lanvavex.app.utils.TimeFormatter
import java.util.concurrent.TimeUnit

class CurrentRateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Stored by onButtonClick(); while it is null, button taps do nothing.
     */
    private var onButtonClick: (() -> Unit)? = null

    init {
        // Inflating with this as root adds the layout's views as children, so the findViewById
        // lookups in update can find them.
        ViewGroup.inflate(context, R.layout.current_order_block, this)
        // Trace: there is no rate, ticket or lock parameters, so only the button branch runs.
        // DEFAULT is not SCOOTER and NO_ORDER is not DRIVE, so the button shows the blink title.
        update("", null, null, null, VehicleType.DEFAULT, OrderStage.NO_ORDER)
    }

    fun onButtonClick(onButtonClick: (() -> Unit)?) {
        this.onButtonClick = onButtonClick
    }

    /**
     * Short overload. With no lock parameters, the button shows a refuel or blink title chosen by
     * vehicle type alone. With lock parameters, it shows the PIN and keeps the button hidden.
     */
    fun update(
        currentRate: CurrentRate,
        currency: String,
        vehicleType: VehicleType
    ) {
        this.findViewById<TextView>(R.id.currentRatePriceTextView).text = currentRate.currentRate
        this.findViewById<TextView>(R.id.currentOrderCurrencyTextView).text = currency

        val overmileageTextView = this.findViewById<TextView>(R.id.overmileageTextView)
        overmileageTextView.visibility = View.VISIBLE

        // Overmileage counts as none when it is absent or when cost and distance are both zero or
        // below. For example, distance 0 and cost 0 give the plain title, while distance 5 and
        // cost 0 give the red formatted line.
        if (currentRate.overmileage == null) {
            overmileageTextView.setTextColor(ContextCompat.getColor(overmileageTextView.context, R.color.lightTextColor))
            overmileageTextView.setText(R.string.current_rate_title)
        } else if (currentRate.overmileage.cost <= 0 && currentRate.overmileage.distance <= 0) {
            overmileageTextView.setTextColor(ContextCompat.getColor(overmileageTextView.context, R.color.lightTextColor))
            overmileageTextView.setText(R.string.current_rate_title)
        } else {
            overmileageTextView.setTextColor(ContextCompat.getColor(overmileageTextView.context, R.color.light_red_color))
            // The values go to the format string in the order distance, cost, currency.
            overmileageTextView.text = overmileageTextView.context.getString(R.string.overmileage_formatting).format(currentRate.overmileage.distance, currentRate.overmileage.cost, currency)
        }

        val pincodeGroup = this.findViewById<Group>(R.id.pincodeGroup)
        // The PIN group and button are hidden first so that state from an earlier call does not
        // stay; the branch below shows the one that applies.
        pincodeGroup.visibility = View.GONE

        val button = this.findViewById<Button>(R.id.refuelOrBlinkButton)
        button.visibility = View.GONE

        if (currentRate.lockParameters == null) {
            button.visibility = View.VISIBLE
            // The lambda reads onButtonClick when tapped, so a callback set after update still
            // takes effect.
            button.setOnClickListener { onButtonClick?.invoke() }

            button.text = if (vehicleType == VehicleType.SCOOTER) context.getString(R.string.blink_title)
            else context.getString(R.string.refuel_title)
        } else {
            pincodeGroup.visibility = View.VISIBLE
            button.visibility = View.GONE

            this.findViewById<TextView>(R.id.pinCodeTextView).text = currentRate.lockParameters.pIN
        }
    }

    /**
     * Longer overload. Each section runs only for a non-null argument, so with a null rate or
     * ticket those views keep the text from earlier calls. The ticket section runs after the rate
     * section, so a ticket replaces the price, label and title that the rate set.
     */
    fun update(
        currency: String,
        rate: online.lanvavex.app.widgets.CarCard.CurrentRate?,
        ticket: CarTicket?,
        parameters: LockParameters?,
        vehicleType: VehicleType,
        orderStage: OrderStage
    ) {
        if (rate != null) {
            this.findViewById<Group>(R.id.pincodeGroup).visibility = View.GONE
            val priceTextView = this.findViewById<TextView>(R.id.currentRatePriceTextView)
            priceTextView.visibility = View.VISIBLE
            priceTextView.text = rate.currentRate
            val currencyTextView = this.findViewById<TextView>(R.id.currentOrderCurrencyTextView)
            currencyTextView.visibility = View.VISIBLE
            // The currency gets a per-minute suffix string added, unlike the short overload, which
            // shows the currency alone.
            currencyTextView.text = currency + currencyTextView.context.getString(R.string.rub_min)

            if (rate.overmileage == null) {
                val textView = this.findViewById<TextView>(R.id.overmileageTextView)
                textView.setTextColor(ContextCompat.getColor(textView.context, R.color.lightTextColor))
                textView.setText(R.string.current_rate_title)
            } else if (rate.overmileage.cost <= 0 && rate.overmileage.distance <= 0) {
                val textView = this.findViewById<TextView>(R.id.overmileageTextView)
                textView.setTextColor(ContextCompat.getColor(textView.context, R.color.lightTextColor))
                textView.setText(R.string.current_rate_title)
            } else {
                val textView = this.findViewById<TextView>(R.id.overmileageTextView)
                textView.setTextColor(ContextCompat.getColor(textView.context, R.color.light_red_color))
                textView.text = textView.context.getString(R.string.overmileage_formatting).format(rate.overmileage.distance, rate.overmileage.cost, currency)
            }
        }

        if (ticket != null) {
            val priceTextView = this.findViewById<TextView>(R.id.currentRatePriceTextView)
            priceTextView.visibility = View.VISIBLE
            // Days, hours and minutes are summed into total minutes. For example, 1 day, 2 hours
            // and 5 minutes give 1440 + 120 + 5 = 1565, which TimeFormatter turns into a string
            // with clipped unit words.
            val minutes =
                TimeUnit.DAYS.toMinutes(ticket.validFor.days.toLong()) + TimeUnit.HOURS.toMinutes(ticket.validFor.hours.toLong()) + ticket.validFor.minutes
            val msg = TimeFormatter.minutesToFormat(
                minutes.toInt(),
                priceTextView.context.getString(R.string.day_word_clipped),
                priceTextView.context.getString(R.string.hour_word_clipped),
                priceTextView.context.getString(R.string.minute_word_clipped)
            )
            priceTextView.text = msg

            val currencyTextView = this.findViewById<TextView>(R.id.currentOrderCurrencyTextView)
            currencyTextView.visibility = View.VISIBLE
            currencyTextView.text = currencyTextView.context.getString(R.string.left_title)

            val textView = this.findViewById<TextView>(R.id.overmileageTextView)
            textView.setTextColor(ContextCompat.getColor(textView.context, R.color.lightTextColor))
            textView.text = textView.context.getString(R.string.rate_pack_title)
        }

        if (parameters == null) {
            val button = this.findViewById<Button>(R.id.refuelOrBlinkButton)
            button.visibility = View.VISIBLE

            // A scooter in DRIVE keeps whatever button text it had before. A car shows refuel
            // while driving and blink otherwise.
            if (vehicleType == VehicleType.SCOOTER) {
                if (orderStage != OrderStage.DRIVE) {
                    button.text = button.context.getString(R.string.blink_title)
                }
            } else {
                if (orderStage == OrderStage.DRIVE) {
                    button.text = button.context.getString(R.string.refuel_title)
                } else {
                    button.text = button.context.getString(R.string.blink_title)
                }
            }
            button.setOnClickListener { onButtonClick?.invoke() }
        } else {
            // Only the "Electric" lock type keeps the button, as an unlock action; any other type
            // hides it and removes its click listener.
            if (parameters?.type == "Electric") {
                val button = this.findViewById<Button>(R.id.refuelOrBlinkButton)
                button.visibility = View.VISIBLE
                button.text = button.context.getString(R.string.unlockButtonText)
                button.setOnClickListener { onButtonClick?.invoke() }
            } else {
                val button = this.findViewById<Button>(R.id.refuelOrBlinkButton)
                button.visibility = View.GONE
                button.visibility = View.GONE
                button.setOnClickListener(null)
            }

            // The PIN group is shown only for a non-empty PIN.
            if (!parameters?.pIN.isNullOrEmpty()) {
                this.findViewById<Group>(R.id.pincodeGroup).visibility = View.VISIBLE
                this.findViewById<TextView>(R.id.pinCodeTextView).text = parameters.pIN
            } else {
                this.findViewById<Group>(R.id.pincodeGroup).visibility = View.GONE
            }
        }
    }
}
