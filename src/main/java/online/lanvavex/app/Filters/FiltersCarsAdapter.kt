/*
 * Shows a list of cars, each with a checkbox, for filtering the cars on the map screen. Checking a
 * row sets that car's isChecked flag and adds its key to the carsCheck set, which the caller
 * supplies and shares; unchecking clears the flag and removes the key. After each change the full
 * key list goes to the MapView. allSelectedRelay starts with the current all-checked state and
 * emits it again after every change.
 */
package online.lanvavex.app.Filters

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.jakewharton.rxrelay2.BehaviorRelay

import online.lanvavex.app.DataModels.CarData
import online.lanvavex.app.R
import online.lanvavex.app.ServerConnectors.CarImageCache
import online.lanvavex.app.presentation.view.MapView

/**
 * Class for showing list of cars for filtering on map screen
 */
class FiltersCarsAdapter(
    ctx: Context,
    private val cars: ArrayList<CarData>,
    private val delegate: MapView,
    private val carsCheck: MutableSet<String>
) : BaseAdapter() {
    /**
     * Used by getView to inflate a row only when there is no row to recycle.
     */
    private val inflater: LayoutInflater = ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    val allSelectedRelay: BehaviorRelay<Boolean> = BehaviorRelay.createDefault<Boolean>(allSelected)
    private var isChecked = false

    /**
     * Builds the key stored in carsCheck from brand, model and partner, with quotes and spaces
     * removed, so brand "Kia", model "Rio" and an empty partner give "KiaRio".
     */
    private fun getTitle(car: CarData): String {
        return "${car.getBrand()} ${car.getModel()} ${car.getPartnerName()}".replace("\"", "")
            .replace(" ", "")
    }

    /**
     * Computed on every read from the cars' flags, so it is true for an empty list because all()
     * of nothing is true.
     */
    private val allSelected: Boolean
        get() {
            return cars.all { it.isChecked }
        }

    private fun updateAllSelected() {
        allSelectedRelay.accept(allSelected)
    }

    override fun getCount(): Int {
        return cars.size
    }

    override fun getItem(position: Int): CarData {
        return cars[position]
    }

    /**
     * The position is used as the id, so ids follow list order and are not tied to a particular
     * car.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var v = convertView
        v = v ?: inflater.inflate(R.layout.item_car_filter, parent, false)

        // The row's tag is refreshed on every bind because recycled rows move to new positions.
        v!!.tag = position

        val name = v.findViewById<View>(R.id.name_car_filter) as TextView
        val image = v.findViewById<View>(R.id.image_car_filter) as ImageView
        val checkBox = v.findViewById<View>(R.id.check_car_filter) as CheckBox
        val partner = v.findViewById<View>(R.id.partner_name) as TextView
        val car = cars[position]
        // The tag is set before isChecked changes. A recycled row's previous listener may fire on
        // that change, and it then reads the new car through this tag.
        checkBox.tag = position
        checkBox.isChecked = car.isChecked
        name.text = "${car.getBrand()} ${car.getModel()}"
        if (TextUtils.isEmpty(car.getPartnerName())) {
            partner.visibility = View.GONE
        } else {
            partner.visibility = View.VISIBLE
            partner.text = car.getPartnerName()
        }

        // Uses the CarModel's image id when it is present and not empty, and otherwise falls back
        // to the car's own image id.
        var imageUrl = car.getModelImageId()
        if (car.CarModel != null && !TextUtils.isEmpty(car.CarModel!!.getModelImageId())) {
            imageUrl = car.CarModel!!.getModelImageId()
        }
        CarImageCache.setCarImage(imageUrl, image)

        checkBox.setOnCheckedChangeListener { compoundButton, b ->
            val car: CarData = cars[compoundButton.tag as Int]
            val name = getTitle(car)
            if (!isChecked) {
                // Skips changes that already match the car's flag, such as when getView or
                // notifyDataSetChanged sets the box. Without this check, rebinding would send a
                // new filter to the map.
                if (b == car.isChecked) {
                    return@setOnCheckedChangeListener
                }
                if (b) {
                    carsCheck.add(name)
                    car.isChecked = true
                } else {
                    carsCheck.remove(name)
                    car.isChecked = false
                }
            }
            isChecked = false
            updateAllSelected()

            delegate.showCarsWithFilters(carsCheck.toList())
        }

        return v
    }

    /**
     * Flips the whole list: if every car is checked, all are unchecked; otherwise all are checked.
     * For example, with 2 of 3 checked, all 3 end up checked.
     */
    fun toggleSelectAll() {
        if (allSelected) {
            cars.filter { it.isChecked }
                .forEach {
                    it.isChecked = false
                }
        } else {
            cars.filter { !it.isChecked }
                .forEach {
                    it.isChecked = true
                }
        }
        // Every car's key is added when the cars were just checked and removed when they were
        // unchecked, so carsCheck stays in sync with the isChecked flags.
        val keys = cars.map { "${it.getBrand()} ${it.getModel()} ${it.getPartnerName()}".replace("\"", "").replace(" ", "") }.toSet()
        // allSelected is read after the flip, so it reflects the new state and decides whether the
        // keys are added or removed.
        if (allSelected) carsCheck.addAll(keys) else carsCheck.removeAll(keys)
        updateAllSelected()
        delegate.showCarsWithFilters(carsCheck.toList())
        // Rebinds the visible rows so the checkboxes show the new flags. The guard in the listener
        // stops those updates from being treated as user changes.
        notifyDataSetChanged()
    }
}
