/*
 * Shows one finished order: the car, distance, cost, minute totals, a list of billed events and a
 * list of payments. The presenter comes from a component that Injector builds for the order id in
 * the launch intent, and it is released only when the activity finishes. onCreate sets up two
 * RecyclerViews with empty lists. showOrderDetails later fills every view and swaps the data into
 * both adapters, then calls notifyDataSetChanged. Resource booleans turn car colour, upper-case
 * names, the minute rows and the reformatted booking date on or off.
 */
package online.lanvavex.app.presentation.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.arellomobile.mvp.presenter.ProvidePresenter
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import online.lanvavex.app.DataModels.OrderDetails
import online.lanvavex.app.R
import online.lanvavex.app.ServerConnectors.CarImageCache
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.presentation.presenter.OrderDetailsPresenter
import online.lanvavex.app.presentation.view.OrderDetailsView

class OrderDetailsActivity : BaseLanvavexMvpActivity(), OrderDetailsView {
    companion object {
        const val EXTRA_ORDER_ID = "order_id"
    }

    private lateinit var eventAdapter: EventsRecyclerViewAdapter
    private lateinit var paymentsAdapter: PaymentsRecyclerViewAdapter
    lateinit var orderDetailsPresenter: OrderDetailsPresenter
    /**
     * This screen never registers the base class's network receiver.
     */
    override val startReceiver = false

    @ProvidePresenter
    fun provideOrderDetailsPresenter(): OrderDetailsPresenter {
        // The order id read from the intent extra picks the component; the same component is
        // released in onStop.
        return Injector.getInstance().provideOrderDetailsComponent(intent.getStringExtra(EXTRA_ORDER_ID)).orderDetailsPresenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the loading screen has not run yet, the activity is already finishing, so no layout
        // or views are set up.
        if (shouldAbort()) return

        setContentView(R.layout.activity_order_details)

        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)

        // Not null here, because setSupportActionBar was called on the line above.
        val actionBar = supportActionBar!!
        actionBar.setTitle("")
        actionBar.setDisplayShowHomeEnabled(true)
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setDisplayShowTitleEnabled(resources.getBoolean(R.bool.showToolbarTitle))

        val detailingRecyclerLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.detailingList).layoutManager = detailingRecyclerLayoutManager
        findViewById<RecyclerView>(R.id.detailingList).isNestedScrollingEnabled = false
        // Both adapters start empty; showOrderDetails fills them.
        eventAdapter = EventsRecyclerViewAdapter(ArrayList())
        findViewById<RecyclerView>(R.id.detailingList).adapter = eventAdapter

        val paymentsRecyclerLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.paymentsList).layoutManager = paymentsRecyclerLayoutManager
        findViewById<RecyclerView>(R.id.paymentsList).isNestedScrollingEnabled = false
        paymentsAdapter = PaymentsRecyclerViewAdapter(ArrayList())
        findViewById<RecyclerView>(R.id.paymentsList).adapter = paymentsAdapter

        // Hides both the labels and the minute values, so the presenter's setMinutes calls still
        // write text into views that stay hidden.
        if (resources.getBoolean(R.bool.hide_duration_from_ride_reports)) {
            findViewById<TextView>(R.id.rentLabel).visibility = View.GONE
            findViewById<TextView>(R.id.parkLabel).visibility = View.GONE
            findViewById<TextView>(R.id.driveLabel).visibility = View.GONE

            findViewById<TextView>(R.id.bookMinutes).visibility = View.GONE
            findViewById<TextView>(R.id.parkMinutes).visibility = View.GONE
            findViewById<TextView>(R.id.driveMinutes).visibility = View.GONE
        }
    }

    override fun showLoading() {

    }

    override fun hideLoading() {

    }

    override fun showOrderDetails(orderDetails: OrderDetails) {
        CarImageCache.setCarImage(orderDetails.car.modelImageId, findViewById(R.id.carImage))

        findViewById<TextView>(R.id.carDescription).text = with(orderDetails.car) {
            // The colour carries its own trailing space, so a missing colour leaves no gap; for
            // example colour Red, brand Kia, model Rio gives "Red Kia Rio", and a null colour
            // gives "Kia Rio".
            val color = if (resources.getBoolean(R.bool.show_color_in_ride_details))
                color?.let { "$it " } ?: ""
            else
                ""
            val carDescription = "$color$brand $model"
            if (resources.getBoolean(R.bool.uppercaseCarName)) {
                // Kotlin's uppercase() is locale-independent, so the result does not change with
                // the device language.
                carDescription.uppercase()
            } else {
                carDescription
            }
        }

        findViewById<TextView>(R.id.carRegNumber).text = orderDetails.car.licencePlate
        findViewById<TextView>(R.id.totalRunDistance).text = orderDetails.totalRun
        findViewById<TextView>(R.id.totalCost).text = orderDetails.totalCost

        // For example, 15 shows as "15 " followed by the localized minutes string.
        setMinutes(findViewById(R.id.bookMinutes), orderDetails.freeBookMinutes)
        setMinutes(findViewById(R.id.parkMinutes), orderDetails.parkMinutes)
        setMinutes(findViewById(R.id.driveMinutes), orderDetails.driveMinutes)

        eventAdapter.setDataSet(orderDetails.events)
        eventAdapter.notifyDataSetChanged()

        // With no payments, the label gets a second line with the localized "none" string; the
        // list below it stays empty.
        if (orderDetails.payments.isEmpty()) {
            findViewById<TextView>(R.id.paymentsLabel).apply {
                text = "${getString(R.string.payments_and_charges)}\n${getString(R.string.none)}"
            }
        }

        paymentsAdapter.setDataSet(orderDetails.payments)
        paymentsAdapter.notifyDataSetChanged()

        // Reformats bookDateTime from "dd.MM.yyyy HH:mm:ss" to "dd MMMM yyyy, HH:mm"; on a parse
        // failure the date view keeps its layout visibility.
        if (resources.getBoolean(R.bool.mangoo)) {
            val orderDate = orderDetails.bookDateTime

            // Parses using the device's default locale; seconds are read here but dropped from the
            // output format.
            val sdf = SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault())
            var date: Date? = null
            try {
                date = sdf.parse(orderDate)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            if (date != null) {
                val sdfInputTime = SimpleDateFormat("dd MMMM yyyy, HH:mm", Locale.getDefault())
                val sdfOutputTime = sdfInputTime.format(date)

                findViewById<TextView>(R.id.orderDateText).visibility = View.VISIBLE
                findViewById<TextView>(R.id.orderDateText).text = sdfOutputTime
            }
        }
    }

    /**
     * Reads the string through the view's own resources, not the activity's.
     */
    private fun setMinutes(textView: TextView, value: Int) {
        val printable = value.toString() + " " + textView.resources.getString(R.string.minutes)
        textView.text = printable
    }

    override fun showRouteMap(imageBytes: ByteArray) {

    }

    override fun showMapError() {

    }

    /**
     * isFinishing is false when the activity stops for a configuration change, so the component
     * and its presenter survive recreation and are dropped only when the screen is leaving for
     * good.
     */
    override fun onStop() {
        super.onStop()
        if (isFinishing) {
            Injector.getInstance().destroyOrderDetailsComponent()
        }
    }

    /**
     * Inner class, so it can use the activity's layoutInflater and getString.
     */
    private inner class EventsRecyclerViewAdapter(private var events: List<OrderDetails.Event>)
        : RecyclerView.Adapter<EventsRecyclerViewAdapter.EventViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder {
            val view = layoutInflater.inflate(R.layout.detailing_list_item, parent, false)
            return EventViewHolder(view)
        }

        override fun onBindViewHolder(holder: EventViewHolder, position: Int) {
            holder.setDataItem(events[position])
        }

        override fun getItemCount(): Int {
            return events.size
        }

        /**
         * Only swaps the reference; the caller must call notifyDataSetChanged for the list to
         * redraw.
         */
        fun setDataSet(events: List<OrderDetails.Event>) {
            this.events = events
        }

        inner class EventViewHolder(view: View) : RecyclerView.ViewHolder(view) {

            override fun toString(): String {
                // Adds the row's cost text to the default holder description.
                return super.toString() + " '" + itemView.findViewById<TextView>(R.id.totalCost).text + "'"
            }

            fun setDataItem(event: OrderDetails.Event) {
                itemView.findViewById<TextView>(R.id.eventType).text = event.eventType
                itemView.findViewById<TextView>(R.id.dateTime).text = event.dateTime

                // Compares against the literal text "null"; for such events the cost and
                // calculation views are cleared.
                if (event.periodCost != "null") {
                    itemView.findViewById<TextView>(R.id.totalCost).text = event.periodCost
                    // Fills the calculation string with three arguments in this order: time delta,
                    // time delta seconds, rate.
                    itemView.findViewById<TextView>(R.id.calculation).text = getString(R.string.detailing_calculation,
                            event.timeDelta, event.timeDeltaSeconds, event.rate)
                } else {
                    // Both views are set explicitly in each branch, so a recycled row does not
                    // show a previous event's cost.
                    itemView.findViewById<TextView>(R.id.totalCost).text = ""
                    itemView.findViewById<TextView>(R.id.calculation).text = ""
                }
            }
        }
    }

    private inner class PaymentsRecyclerViewAdapter(private var payments: List<OrderDetails.Payment>)
        : RecyclerView.Adapter<PaymentsRecyclerViewAdapter.PaymentViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentViewHolder {
            val view = layoutInflater.inflate(R.layout.payment_list_item, parent, false)
            return PaymentViewHolder(view)
        }

        override fun onBindViewHolder(holder: PaymentViewHolder, position: Int) {
            holder.setDataItem(payments[position])
        }

        override fun getItemCount(): Int {
            return payments.size
        }

        /**
         * Only swaps the reference; showOrderDetails calls notifyDataSetChanged right after.
         */
        fun setDataSet(payments: List<OrderDetails.Payment>) {
            this.payments = payments
        }

        inner class PaymentViewHolder(view: View) : RecyclerView.ViewHolder(view) {

            override fun toString(): String {
                return super.toString() + " '" + findViewById<TextView>(R.id.totalCost).text + "'"
            }

            fun setDataItem(payment: OrderDetails.Payment) {

                itemView.findViewById<TextView>(R.id.comment).text = payment.description
                itemView.findViewById<TextView>(R.id.dateTime).text = payment.dateTime

                // Empty or null card amounts clear the view, as with bonuses
                // below.
                if (!payment.cardAmount.isNullOrEmpty()) {
                    itemView.findViewById<TextView>(R.id.cardPayment).text = payment.cardAmount
                } else {
                    itemView.findViewById<TextView>(R.id.cardPayment).text = ""
                }

                // bonusesAmount is checked only for emptiness, unlike cardAmount, which is also
                // checked for null.
                if (payment.bonusesAmount.isNotEmpty()) {
                    itemView.findViewById<TextView>(R.id.bonusesPayment).text = payment.bonusesAmount
                } else {
                    itemView.findViewById<TextView>(R.id.bonusesPayment).text = ""
                }
            }
        }
    }
}
