/*
 * Shows a list of rates (rate packs and per-minute rates) as cards in a RecyclerView and routes
 * card taps to the booking and tariff-info callbacks given in the constructor. The resource flag
 * use_tariff_selection picks between two card styles: plain cards filled directly in
 * onBindViewHolder, or selectable cards whose holders bind themselves. setAvailableRates must be
 * called to supply the list, currency labels and free time before anything is shown. Selectable
 * holders are stored by position in holders, and snap changes or taps move a single highlight
 * through selectItem, whose index in focusedItem is also what getRateId reads.
 */
package online.lanvavex.app.widgets.CarCard

import android.graphics.Typeface
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import online.lanvavex.app.LanvaVexLayoutInflater
import online.lanvavex.app.Constants
import online.lanvavex.app.DataModels.PerMinuteRateData
import online.lanvavex.app.DataModels.RatePackData
import online.lanvavex.app.R
import online.lanvavex.app.ShowUrlService
import online.lanvavex.app.TranslationTable
import online.lanvavex.app.data.repository.OrderState
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.utils.TimeFormatter

/**
 * onReservedPressed gets a rate id, or "" when no specific rate is booked; onTariffInfoPressed
 * gets a per-minute rate id first and a rate pack id second, with the unused one passed as null.
 */
class RatesAdapter(
    private val vehicleType: VehicleType,
    private var onReservedPressed: ((String?) -> Unit)?,
    private val onTariffInfoPressed: ((String?, String?) -> Unit)?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), OnSnapPositionChangeListener {

    /**
     * View type codes returned by getItemViewType and compared again in onCreateViewHolder and
     * onBindViewHolder.
     */
    private val RATE_PACK_TYPE = 1
    private val PER_MINUTE_TYPE = 2
    private var availableRates = listOf<Rate>()
    private var currency = ""
    private var currencyKm = ""
    private var currencyMin = ""
    private var canBuy = false
    /**
     * Adapter position of the highlighted selectable card, or null until the first selection; it
     * is only set by selectItem.
     */
    private var focusedItem: Int? = null
    /**
     * Selectable holders indexed by adapter position, filled by putHolder during binding and read
     * by selectItem to switch highlights.
     */
    private val holders = arrayListOf<SelectedViewHolder>()
    public var onRatePackClick: ((Rate) -> Unit)? = null
    /**
     * Whole minutes of free time, shown only on selectable per-minute cards.
     */
    private var freeMinutes: Int = 0

    /**
     * Replaces the whole data set and rebinds every visible card, so currency labels and canBuy
     * apply to all items at once.
     */
    fun setAvailableRates(
        rates: List<Rate>,
        currency: String,
        currencyKm: String,
        currencyMin: String,
        canBuy: Boolean,
        freeSeconds: Long
    ) {
        this.availableRates = rates
        this.currency = currency
        this.currencyKm = currencyKm
        this.currencyMin = currencyMin
        this.canBuy = canBuy
        // Integer division drops leftover seconds, e.g. 150 seconds gives 2 minutes and 59 seconds
        // gives 0, which hides the free-time line on selectable per-minute cards.
        freeMinutes = (freeSeconds / 60).toInt()
        notifyDataSetChanged()
    }

    /**
     * Returns the id of the highlighted card only when it is a rate pack; a highlighted per-minute
     * rate, no highlight or an empty list all give "".
     */
    fun getRateId(): String {
        if (availableRates.isEmpty()) return ""
        // focusedItem is not reset by setAvailableRates, so after a shorter list arrives the old
        // index can be past the end; such an index gives "".
        val focused = focusedItem?.let { availableRates.getOrNull(it) }
        if (focused is RatePack) {
            return focused.id
        }
        return ""
    }

    /**
     * Any Rate that is not a PerMinuteRate is laid out as a rate pack, so new Rate implementations
     * fall into the rate pack layouts.
     */
    override fun getItemViewType(position: Int): Int {
        val rate = availableRates[position]
        return if (rate is RatePack) {
            RATE_PACK_TYPE
        } else if (rate is PerMinuteRate) {
            PER_MINUTE_TYPE
        } else {
            RATE_PACK_TYPE
        }
    }

    /**
     * The style flag is read here and again in onBindViewHolder; both reads must agree so that the
     * holder class created here matches the cast made when binding.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val useTariffSelection = parent.context.resources.getBoolean(R.bool.use_tariff_selection)
        return if (viewType == RATE_PACK_TYPE) {
            if (useTariffSelection) {
                NewRatePackViewHolder(
                    LanvaVexLayoutInflater.from(parent.context)
                        .inflate(R.layout.anytime_rate_item_1, parent, false)
                )
            } else {
                RatePackViewHolder(
                    LanvaVexLayoutInflater.from(parent.context)
                        .inflate(R.layout.lines_rate_pack_item, parent, false)
                )
            }
        } else if (viewType == PER_MINUTE_TYPE) {
            if (useTariffSelection) {
                NewPerMinuteViewHolder(
                    LanvaVexLayoutInflater.from(parent.context)
                        .inflate(R.layout.anytime_rate_item_2, parent, false)
                )
            } else {
                PerMinuteViewHolder(
                    LanvaVexLayoutInflater.from(parent.context)
                        .inflate(R.layout.lines_rate_item, parent, false)
                )
            }
        } else {
            if (useTariffSelection) {
                NewRatePackViewHolder(
                    LanvaVexLayoutInflater.from(parent.context)
                        .inflate(R.layout.anytime_rate_item_1, parent, false)
                )
            } else {
                RatePackViewHolder(
                    LanvaVexLayoutInflater.from(parent.context)
                        .inflate(R.layout.lines_rate_pack_item, parent, false)
                )
            }
        }
    }

    override fun getItemCount() = availableRates.size

    /**
     * Plain holders keep no state; their views are looked up and filled on every bind.
     */
    class RatePackViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    class PerMinuteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Called when the snapping list settles on a new card, so the highlight follows scrolling as
     * well as taps.
     */
    override fun onSnapPositionChange(position: Int) {
        selectItem(position)
    }

    /**
     * Picks the binding path from both the view type and the style flag; selectable holders fill
     * themselves, plain ones are filled inline below.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders are kept out of recycling, so a holder stored in holders stays bound to the item
        // it was stored for.
        holder.setIsRecyclable(false)
        val rate = availableRates[position]
        val useTariffSelection =
            holder.itemView.context.resources.getBoolean(R.bool.use_tariff_selection)
        if (holder.itemViewType == RATE_PACK_TYPE) {
            if (useTariffSelection) {
                val ratePackHolder = holder as? NewRatePackViewHolder
                ratePackHolder?.bind(rate as RatePack, position)
                // Each bind stores the holder at its adapter position, replacing any earlier one,
                // so selectItem can look it up by index.
                putHolder(position, ratePackHolder as SelectedViewHolder)
            } else {
                val ratePackHolder = holder as? RatePackViewHolder
                // The listener reads the order state when tapped, not when bound, so the same card
                // switches behavior as the rental starts or ends.
                holder.itemView.setOnClickListener {
                    val data = Injector.getInstance().provideSessionComponent()
                        .sessionRepository.userData?.getOrder()
                    // During an active rental the click picks the rate, otherwise its description is shown
                    if (data?.state == OrderState.Drive || data?.state == OrderState.Park) {
                        // adapterPosition is taken at tap time so the rate handed out matches the
                        // item currently shown by this holder.
                        onRatePackClick?.invoke(availableRates[holder.adapterPosition])
                    } else {
                        ShowUrlService.showUrl(
                            holder.itemView.context as FragmentActivity,
                            Constants.serverUrl + "/api/rates/html?ratePackId=${rate.id}"
                        )
                    }
                }
                // The safe cast returns from run if the item is not a RatePack, leaving the card's
                // views as inflated.
                ratePackHolder?.itemView?.run {
                    val ratePack = rate as? RatePack ?: return@run
                    findViewById<ImageButton>(R.id.buttonRateInfo).setOnClickListener {
                        ShowUrlService.showUrl(
                            context as FragmentActivity,
                            Constants.serverUrl + "/api/rates/html?ratePackId=${ratePack.id}"
                        )
                    }
                    // The rent button books the specific rate pack by its id.
                    findViewById<Button>(R.id.rentBtn).setOnClickListener {
                        onReservedPressed?.invoke(rate.id)
                    }
                    findViewById<Button>(R.id.rentBtn).visibility =
                        if (Injector.getInstance()
                                .provideConfigComponent().configRepository.showBookButtonInRateCards
                        ) View.VISIBLE else View.GONE
                    findViewById<TextView>(R.id.textLine1).text =
                        ratePack.ratePackData.lines?.line1
                    findViewById<TextView>(R.id.textLine2).text =
                        ratePack.ratePackData.lines?.line2
                    findViewById<TextView>(R.id.textLine3).text =
                        ratePack.ratePackData.lines?.line3
                    findViewById<TextView>(R.id.textLine4).text =
                        ratePack.ratePackData.lines?.line4
                    // TextUtils.isEmpty is true for both null and "", so a missing lines object or
                    // a blank line collapses its row with GONE.
                    findViewById<TextView>(R.id.textLine1).visibility = if (TextUtils.isEmpty(
                            ratePack.ratePackData.lines?.line1
                        )
                    ) View.GONE else View.VISIBLE
                    findViewById<TextView>(R.id.textLine2).visibility = if (TextUtils.isEmpty(
                            ratePack.ratePackData.lines?.line2
                        )
                    ) View.GONE else View.VISIBLE
                    findViewById<TextView>(R.id.textLine3).visibility = if (TextUtils.isEmpty(
                            ratePack.ratePackData.lines?.line3
                        )
                    ) View.GONE else View.VISIBLE
                    findViewById<TextView>(R.id.textLine4).visibility = if (TextUtils.isEmpty(
                            ratePack.ratePackData.lines?.line4
                        )
                    ) View.GONE else View.VISIBLE
                    findViewById<TextView>(R.id.rate_pack_name_text_view)?.text = ratePack.name
                    findViewById<TextView>(R.id.rate_pack_price_text_view)?.text =
                        ratePack.costInCops
                    findViewById<TextView>(R.id.rate_pack_minutes_included_text_view)?.apply {
                        val dayWord = context.getString(R.string.day_word_clipped)
                        val hourWord = context.getString(R.string.hour_word_clipped)
                        val minuteWord = context.getString(R.string.minute_word_clipped)
                        text = TimeFormatter.minutesToFormat(
                            ratePack.minutesIncluded,
                            dayWord,
                            hourWord,
                            minuteWord
                        )
                    }
                    findViewById<TextView>(R.id.rate_pack_millage_included_text_view)?.text =
                        ratePack.mileageIncluded.toString()
                    findViewById<TextView>(R.id.rate_pack_overmillage_price_text_view)?.text =
                        ratePack.overrunCostPerKm
                    findViewById<TextView>(R.id.rate_pack_currency_text_view)?.text =
                        currency
                    findViewById<TextView>(R.id.rate_pack_overmillage_unit_price_text_view)?.text =
                        currencyKm
                    // The group is hidden for scooters and shown for every other vehicle type.
                    findViewById<Group>(R.id.group3)?.visibility =
                        if (vehicleType == VehicleType.SCOOTER) View.GONE else View.VISIBLE
                    // With canBuy on, only the current rate pack gets the highlighted background
                    // and others keep the layout's background; with canBuy off, every card gets
                    // the standard card background.
                    if (canBuy) {
                        if (ratePack.isCurrent) {
                            findViewById<ConstraintLayout>(R.id.constraintLayout)
                                ?.setBackgroundResource(R.drawable.can_buy_rate_pack_background)
                        }
                    } else {
                        findViewById<ConstraintLayout>(R.id.constraintLayout)
                            ?.setBackgroundResource(R.drawable.card_rate_background)
                    }
                    // The separator under the current rate appears only when there are other rates
                    // to separate it from; with a one-item list it stays hidden.
                    if (ratePack.isCurrent) {
                        if (availableRates.size > 1) {
                            findViewById<View>(R.id.rate_pack_current_separator)?.visibility =
                                View.VISIBLE
                        } else {
                            findViewById<View>(R.id.rate_pack_current_separator)?.visibility =
                                View.GONE
                        }
                        // The current rate's name is bold black and all others are normal weight
                        // in gray, so the current one stands out.
                        findViewById<TextView>(R.id.rate_pack_name_text_view)?.apply {
                            setTypeface(typeface, Typeface.BOLD)
                            setTextColor(ContextCompat.getColor(context, android.R.color.black))
                        }
                    } else {
                        findViewById<View>(R.id.rate_pack_current_separator)?.visibility =
                            View.GONE
                        findViewById<TextView>(R.id.rate_pack_name_text_view)?.apply {
                            setTypeface(typeface, Typeface.NORMAL)
                            setTextColor(ContextCompat.getColor(context, R.color.card_rate_gray_color))
                        }
                    }
                }
            }
        } else if (holder.itemViewType == PER_MINUTE_TYPE) {
            if (useTariffSelection) {
                val perMinuteHolder = holder as? NewPerMinuteViewHolder
                perMinuteHolder?.bind(rate as PerMinuteRate, position)
                putHolder(position, perMinuteHolder as SelectedViewHolder)
            } else {
                val perMinuteHolder = holder as? PerMinuteViewHolder
                // Tapping anywhere on a plain per-minute card always opens its description page,
                // whatever the order state.
                holder.itemView.setOnClickListener {
                    ShowUrlService.showUrl(
                        holder.itemView.context as FragmentActivity,
                        Constants.serverUrl + "/api/rates/html?rateId=${rate.id}"
                    )
                }
                perMinuteHolder?.itemView?.run {
                    val perMinuteRate = rate as? PerMinuteRate ?: return@run
                    findViewById<ImageButton>(R.id.buttonRateInfo).setOnClickListener {
                        // Per-minute descriptions use the rateId query parameter, while rate packs
                        // use ratePackId.
                        ShowUrlService.showUrl(
                            context as FragmentActivity,
                            Constants.serverUrl + "/api/rates/html?rateId=${rate.id}"
                        )
                    }
                    // Booking from a plain per-minute card passes "" rather than the rate id.
                    findViewById<Button>(R.id.rentBtn).setOnClickListener {
                        onReservedPressed?.invoke("")
                    }
                    findViewById<Button>(R.id.rentBtn).visibility =
                        if (Injector.getInstance()
                                .provideConfigComponent().configRepository.showBookButtonInRateCards
                        ) View.VISIBLE else View.GONE
                    findViewById<TextView>(R.id.textLine1).text =
                        perMinuteRate.perMinuteRateData.lines?.line1
                    findViewById<TextView>(R.id.textLine2).text =
                        perMinuteRate.perMinuteRateData.lines?.line2
                    findViewById<TextView>(R.id.textLine3).text =
                        perMinuteRate.perMinuteRateData.lines?.line3
                    findViewById<TextView>(R.id.textLine4).text =
                        perMinuteRate.perMinuteRateData.lines?.line4
                    findViewById<TextView>(R.id.textLine5).text =
                        perMinuteRate.perMinuteRateData.lines?.line5
                    // Five text rows here against four on rate pack cards; each is hidden the same
                    // way when null or empty.
                    findViewById<TextView>(R.id.textLine1).visibility = if (TextUtils.isEmpty(
                            perMinuteRate.perMinuteRateData.lines?.line1
                        )
                    ) View.GONE else View.VISIBLE
                    findViewById<TextView>(R.id.textLine2).visibility = if (TextUtils.isEmpty(
                            perMinuteRate.perMinuteRateData.lines?.line2
                        )
                    ) View.GONE else View.VISIBLE
                    findViewById<TextView>(R.id.textLine3).visibility = if (TextUtils.isEmpty(
                            perMinuteRate.perMinuteRateData.lines?.line3
                        )
                    ) View.GONE else View.VISIBLE
                    findViewById<TextView>(R.id.textLine4).visibility = if (TextUtils.isEmpty(
                            perMinuteRate.perMinuteRateData.lines?.line4
                        )
                    ) View.GONE else View.VISIBLE
                    findViewById<TextView>(R.id.textLine5).visibility = if (TextUtils.isEmpty(
                            perMinuteRate.perMinuteRateData.lines?.line5
                        )
                    ) View.GONE else View.VISIBLE
                    findViewById<TextView>(R.id.rate_min_name_text_view)?.text =
                        perMinuteRate.name
                    findViewById<TextView>(R.id.rate_min_rent_rate_cost_text_view)?.text =
                        perMinuteRate.driveRate
                    findViewById<TextView>(R.id.rate_min_reserve_rate_cost_text_view)?.text =
                        perMinuteRate.parkRate
                    findViewById<TextView>(R.id.rate_min_rent_rate_unit_text_view)?.text =
                        currencyMin
                    findViewById<TextView>(R.id.rate_min_reserve_rate_unit_text_view)?.text =
                        currencyMin
                    findViewById<Group>(R.id.group2)?.visibility =
                        if (vehicleType == VehicleType.SCOOTER) View.GONE else View.VISIBLE
                    // Same background rule as rate pack cards: highlight only the current rate
                    // when buying is allowed, standard background for all when it is not.
                    if (canBuy) {
                        if (perMinuteRate.isCurrent) {
                            findViewById<ConstraintLayout>(R.id.constraintLayout)
                                ?.setBackgroundResource(R.drawable.can_buy_rate_pack_background)
                        }
                    } else {
                        findViewById<ConstraintLayout>(R.id.constraintLayout)
                            ?.setBackgroundResource(R.drawable.card_rate_background)
                    }
                    if (perMinuteRate.isCurrent) {
                        // Shows the separator only for the current rate in a list of more than
                        // one, as on rate pack cards.
                        if (availableRates.size > 1) {
                            findViewById<View>(R.id.rate_min_current_separator).visibility =
                                View.VISIBLE
                        } else {
                            findViewById<View>(R.id.rate_min_current_separator).visibility =
                                View.GONE
                        }
                        findViewById<TextView>(R.id.rate_min_name_text_view)?.apply {
                            setTypeface(typeface, Typeface.BOLD)
                            setTextColor(ContextCompat.getColor(context, android.R.color.black))
                        }
                    } else {
                        findViewById<View>(R.id.rate_min_current_separator).visibility =
                            View.GONE
                        findViewById<TextView>(R.id.rate_min_name_text_view)?.apply {
                            setTypeface(typeface, Typeface.NORMAL)
                            setTextColor(ContextCompat.getColor(context, R.color.card_rate_gray_color))
                        }
                    }
                }

            }
        }
    }

    /**
     * Grows the list up to the given index by padding with this same holder, then stores it at its
     * index. Example: with holders empty and position 2, three copies are added and index 2 is
     * set, so indexes 0 and 1 point at this holder until their own binds replace them.
     */
    private fun putHolder(position: Int, holder: SelectedViewHolder) {
        while (holders.size <= position) holders.add(holder)
        holders[position] = holder
    }

    /**
     * Clears the highlight on the previously focused holder, then records and highlights the new
     * position. It relies on putHolder having stored a holder at both indexes, which only the
     * selectable card style does.
     */
    private fun selectItem(position: Int) {
        if (focusedItem != null) {
            holders[focusedItem!!].selectItem(false)
        }
        focusedItem = position
        holders[position].selectItem(true)
    }

    /**
     * Inner so that subclasses can reach the adapter's state and its selectItem(Int); this class's
     * own selectItem takes a Boolean and only switches the highlight view.
     */
    open inner class SelectedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Toggles the view with id selected between VISIBLE and GONE; GONE means the unselected
         * card takes no room for it.
         */
        fun selectItem(selected: Boolean) {
            if (selected) {
                itemView.findViewById<View>(R.id.selected).visibility = View.VISIBLE
            } else {
                itemView.findViewById<View>(R.id.selected).visibility = View.GONE
            }
        }
    }

    inner class NewRatePackViewHolder(itemView: View) : SelectedViewHolder(itemView) {

        /**
         * Fills a selectable rate pack card and wires its taps; the position argument is used only
         * to restore the highlight state at the end.
         */
        fun bind(item: RatePack, position: Int) {
            itemView.apply {
                findViewById<TextView>(R.id.any_time_rate_pack_price_text_view).text =
                    item.name
                // The label text comes from resources with a colon appended, so the translation
                // itself carries no trailing colon.
                findViewById<TextView>(R.id.any_time_rate_pack_excess_title_text_view).text =
                    context.getString(R.string.excess_miliage) + ":"
                findViewById<TextView>(R.id.any_time_rate_pack_excess_rate_cost_text_view).text =
                    item.overrunCostPerKm
                findViewById<TextView>(R.id.any_time_rate_pack_excess_rate_unit_text_view).text =
                    currencyKm
                // The included mileage is passed as a format argument to the mileage_free string.
                findViewById<TextView>(R.id.any_time_rate_pack_millage_included_text_view).text =
                    context.getString(R.string.mileage_free, item.mileageIncluded)
                // selectItem with an Int argument resolves to the adapter's method, which moves
                // the highlight; layoutPosition is read at tap time rather than captured at bind
                // time.
                setOnClickListener {
                    selectItem(layoutPosition)
                }
                // Booking also selects the card first, so focusedItem and getRateId reflect the
                // booked rate pack.
                findViewById<Button>(R.id.any_time_rate_pack_book_button).setOnClickListener {
                    selectItem(layoutPosition)
                    onReservedPressed?.invoke(item.id)
                }
                findViewById<ImageView>(R.id.any_time_rate_pack_image_view_info).setOnClickListener {
                    // A rate pack passes its id as the second argument and null as the first.
                    onTariffInfoPressed?.invoke(null, item.id)
                }
                findViewById<Button>(R.id.any_time_rate_pack_book_button).text =
                    TranslationTable.getString(R.string.reserveTitle)
                // Restores the highlight on rebind, e.g. after setAvailableRates, by comparing
                // this position with focusedItem; a null focusedItem leaves the card unselected.
                selectItem(focusedItem?.let { it == position } ?: false)
            }
        }
    }

    inner class NewPerMinuteViewHolder(itemView: View) : SelectedViewHolder(itemView) {

        /**
         * Fills a selectable per-minute card; the drive rate shows the unit inline, while the park
         * rate uses a separate unit view.
         */
        fun bind(item: PerMinuteRate, position: Int) {
            itemView.apply {
                findViewById<TextView>(R.id.any_time_rate_min_rent_rate_cost_text_view).text =
                    item.driveRate + " " + currencyMin
                findViewById<TextView>(R.id.any_time_rate_min_reserve_title_text_view).text =
                    context.getString(R.string.waiting) + ":"
                findViewById<TextView>(R.id.any_time_rate_min_reserve_rate_cost_text_view).text =
                    item.parkRate
                findViewById<TextView>(R.id.any_time_rate_min_reserve_rate_unit_text_view).text =
                    currencyMin
                // INVISIBLE rather than GONE keeps the line's space, so cards with and without
                // free minutes keep the same height.
                if (freeMinutes == 0) {
                    findViewById<TextView>(R.id.any_time_rate_min_millage_included_text_view).visibility =
                        View.INVISIBLE
                } else {
                    findViewById<TextView>(R.id.any_time_rate_min_millage_included_text_view).visibility =
                        View.VISIBLE
                }
                // The translated text may carry the count as %d, %@ or {minutes}; each form is
                // replaced with the number. Example: freeSeconds 300 gives freeMinutes 5, so a
                // text containing {minutes} shows 5 in its place. A null translation leaves the
                // text null.
                findViewById<TextView>(R.id.any_time_rate_min_millage_included_text_view).text =
                    TranslationTable.getString(R.string.first_minutes_free)
                        ?.replace("%d", freeMinutes.toString())
                        ?.replace("%@", freeMinutes.toString())
                        ?.replace("{minutes}", freeMinutes.toString())
                setOnClickListener {
                    selectItem(layoutPosition)
                }
                // Booking selects this card, then passes "" when the is_any_time resource is true
                // and the rate id otherwise.
                findViewById<Button>(R.id.any_time_rate_min_button_book).setOnClickListener {
                    selectItem(layoutPosition)
                    if (context.resources.getBoolean(R.bool.is_any_time)) {
                        onReservedPressed?.invoke("")
                    } else {
                        onReservedPressed?.invoke(item.id)
                    }
                }
                findViewById<ImageView>(R.id.any_time_rate_min_image_view_info).setOnClickListener {
                    // A per-minute rate passes its id as the first argument and null as the
                    // second, the reverse of rate pack cards.
                    onTariffInfoPressed?.invoke(item.id, null)
                }
                findViewById<Button>(R.id.any_time_rate_min_button_book).text =
                    TranslationTable.getString(R.string.reserveTitle)
                selectItem(focusedItem?.let { it == position } ?: false)
            }
        }
    }

    /**
     * Common shape for both item kinds; isCurrent is mutable and drives the bold name, the
     * separator and the highlighted background on plain cards.
     */
    interface Rate {
        val name: String
        var isCurrent: Boolean
        val id: String
    }

    /**
     * Every field except perMinuteRateData has a default, so a rate can be built from its data
     * alone; the rates are kept as display strings.
     */
    data class PerMinuteRate(
        override val name: String = "",
        val driveRate: String = "",
        val parkRate: String = "",
        override var isCurrent: Boolean = false,
        override val id: String = "",
        val perMinuteRateData: PerMinuteRateData
    ) : Rate

    /**
     * Price and overrun cost are display strings, while minutes and mileage are integers formatted
     * when bound; only ratePackData lacks a default.
     */
    data class RatePack(
        override val name: String = "",
        val costInCops: String = "",
        val minutesIncluded: Int = 0,
        val mileageIncluded: Int = 0,
        val overrunCostPerKm: String = "",
        override var isCurrent: Boolean = false,
        override val id: String = "",
        var ratePackData: RatePackData
    ) : Rate
}
