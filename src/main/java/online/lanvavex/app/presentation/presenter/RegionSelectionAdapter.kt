/*
 * Flattens a list of countries into one RecyclerView list in which each country's header row is
 * followed by one row per location. For example, countries with 2 and 1 locations give 5 rows:
 * header 0, items 1 and 2, header 3, item 4. Both isPositionHeader and getItem walk the countries,
 * moving a running start index forward by locations.size + 1 until the position lands in a block.
 * Names are chosen by matching their language keys against the locale string.
 */
package online.lanvavex.app.presentation.presenter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.util.Locale

import online.lanvavex.app.LanvaVexLayoutInflater
import online.lanvavex.app.DataModels.Country
import online.lanvavex.app.R

class RegionSelectionAdapter(
        private val countries: List<Country>,
        private val locale: String,
        private val listener: (View) -> Unit): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_ITEM = 1
    }

    // One header row per country plus one row per location
    private val count: Int = countries.sumOf { it.locations.size + 1 }

    inner class VHItem(var view: View) : RecyclerView.ViewHolder(view) {

        var title: TextView = view.findViewById(R.id.label_city)

        fun setText(text: String) {
            title.text = text
        }
    }

    inner class VHHeader(var view: View) : RecyclerView.ViewHolder(view) {

        var title: TextView = view.findViewById(R.id.label_country)

        fun setText(text: String) {
            title.text = text.uppercase(Locale.getDefault())
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_HEADER -> {
                val view = LanvaVexLayoutInflater.from(parent.context).inflate(R.layout.item_header_layout, parent, false)
                // Header and item rows pass the clicked view, not its position, to the same
                // listener.
                view.setOnClickListener {
                    listener(it)
                }
                VHHeader(view)
            }
            TYPE_ITEM -> {
                val view = LanvaVexLayoutInflater.from(parent.context).inflate(R.layout.item_cell_layout, parent, false)
                view.setOnClickListener {
                    listener(it)
                }
                VHItem(view)
            }
            else -> throw RuntimeException("there is no type that matches the type $viewType + make sure your using types correctly")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is VHItem) {
            holder.setText(getItem(position))
        } else if (holder is VHHeader) {
            holder.setText(getItem(position))
        }
    }

    override fun getItemCount(): Int {
        return count
    }

    override fun getItemViewType(position: Int): Int {
        return if (isPositionHeader(position))
            TYPE_HEADER
        else
            TYPE_ITEM
    }

    private fun isPositionHeader(position: Int): Boolean {
        var initialPosition = 0
        countries.forEach {(_, _, locations) ->
            when {
                // An item row lies strictly after its block's header start s and before s + size +
                // 1. For position 3 with sizes 2 and 1, the first block fails (3 > 3 is false),
                // the start moves to 3, the second fails too, and the method falls through to
                // true.
                position > initialPosition && locations.size + initialPosition + 1 > position -> return false
                else -> initialPosition += locations.size + 1
            }
        }
        // Positions that match no item range, including every block start, count as headers.
        return true
    }

    private fun getItem(position: Int): String {
        var initialPosition = 0
        countries.forEach {(_, name, locations) ->
            when {
                // With a block start of 3, position 4 maps to locations[4 - 3 - 1], the block's
                // first location.
                position > initialPosition && locations.size + initialPosition + 1 > position -> {
                    var txtName = ""
                    val residence = locations[position - initialPosition - 1]
                    for (value in residence.name.keys) {
                        // Each key the locale string contains is a match, and the last match in
                        // map order wins; a locale of "en_US" matches the key "en".
                        if (locale.contains(value)) txtName = residence.name.getValue(value)
                    }
                    // Falls back to "en" with getValue, which throws if that key is absent.
                    if (txtName.isEmpty()) txtName = residence.name.getValue("en")
                    return txtName
                }
                position == initialPosition -> {
                    var txtName = ""
                    for (value in name.keys) {
                        if (locale.contains(value)) txtName = name.getValue(value)
                    }
                    if (txtName.isEmpty()) txtName = name.getValue("en")
                    return txtName
                }
                else -> initialPosition += locations.size + 1
            }
        }
        // Reached only for positions past the last block.
        return ""
    }
}
