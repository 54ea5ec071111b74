/*
 * Shows a car's fuel or charge level as a stack of equal cells plus a bold percentage label and a
 * hint. The constructor reads styled attributes for the cell count, starting and warning
 * percentages and three colors, inflates the layout and creates the cells. setCarData then
 * recolors every cell from the fuel level, switches the charging icon and hint, and falls back to
 * an N/A label when the level is missing or rendering throws.
 */
package online.lanvavex.app.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import online.lanvavex.app.DataModels.CarData
import online.lanvavex.app.R
import online.lanvavex.app.Utils
import online.lanvavex.app.presentation.di.Injector

class ScaleFuelIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = 0
) : FuelIndicator(context, attrs, defStyleAttr) {
    /**
     * A value of 0 makes the integer division in setCarData throw, which the catch block turns
     * into the N/A state.
     */
    private var cellCount = 0
    private var fuelPercentageValue = 0
    /**
     * Threshold in percent at or below which the filled cells use the warning color.
     */
    private var warningPercentageValue = 0
    private var cellEmptyColor = 0
    private var cellFullColor = 0
    private var cellWarningColor = 0

    private val cells: List<View>

    init {
        // Attributes are read by position in the styleable array, so indices 0 to 5 must follow
        // the attribute order declared for ScaleFuelIndicator.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.ScaleFuelIndicator)
        cellCount = ta.getInt(3, 8)
        fuelPercentageValue = ta.getInt(4, 100)
        warningPercentageValue = ta.getInt(5, 10)
        cellEmptyColor = ta.getInt(0, Color.GRAY)
        cellFullColor = ta.getInt(1, ContextCompat.getColor(context,R.color.colorAccent))
        cellWarningColor = ta.getInt(2, Color.RED)
        ta.recycle()
        // Attaches the layout's children to this view, so the findViewById calls below can reach
        // them.
        inflate(context, R.layout.fuel_indicator_scale, this)

        findViewById<TextView>(R.id.fuelPercentage).typeface = Typeface.DEFAULT_BOLD
        findViewById<TextView>(R.id.hint).typeface = Typeface.DEFAULT_BOLD

        val cellView = context
        val cellsList: MutableList<View> = ArrayList()
        for (i in 0 until cellCount) {
            val cell = View(cellView)
            // Zero height with weight 1 splits the container's height evenly among the cells; the
            // 1dp top margin leaves a gap between them.
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                1.0f
            )
            params.topMargin = Utils.pixelsFromDp(context, 1.0f)
            cell.layoutParams = params
            cell.setBackgroundColor(cellEmptyColor)
            cellsList.add(cell)
        }
        cells = cellsList
        // Adding in reverse puts cells[0] last in the container, at the bottom, so filling from
        // index 0 grows upward.
        for (cell in cells.reversed()) {
            findViewById<LinearLayout>(R.id.cellsContainer).addView(cell)
        }
    }

    @SuppressLint("SetTextI18n")
    public override fun setCarData(carData: CarData) {
        // A missing level clears every cell and shows N/A, but leaves the charging icon and hint
        // as they were.
        if (carData.getFuelLevel() == null) {
            findViewById<TextView>(R.id.fuelPercentage).setText(R.string.na)
            fuelPercentageValue = 0
            for (cell in cells) {
                cell.setBackgroundColor(cellEmptyColor)
            }
        } else {
            try {
                if (carData.getIsCharging()) { // car is charging
                    findViewById<ImageView>(R.id.isChargingIcon).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.hint).setText(R.string.fuel_indicator_progress_hint)
                } else {
                    findViewById<ImageView>(R.id.isChargingIcon).visibility = View.GONE
                    findViewById<TextView>(R.id.hint).setText(R.string.scale_fuel_indicator_hint)
                }
                fuelPercentageValue = carData.getFuelLevel()!!
                val ss = SpannableString("$fuelPercentageValue%")
                ss.setSpan(
                    StyleSpan(Typeface.BOLD),
                    0,
                    ss.length,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
                findViewById<TextView>(R.id.fuelPercentage).setText(ss)

                // Integer division: with 8 cells each cell stands for 12 percent. A warning level
                // of 10 gives warningIndex ceil(10/12) = 1. Fuel 50 gives filledIndex ceil(50/12)
                // = 5, so cells 0 to 4 are full. Fuel 5 gives 1, which is not above 1, so only
                // cell 0 shows the warning color. Fuel 100 gives 9, which fills all 8 cells.
                var cellFullPercentage = 100 / cellCount
                val warningIndex =
                    Math.ceil(warningPercentageValue.toDouble() / cellFullPercentage).toInt()
                val filledIndex =
                    Math.ceil(fuelPercentageValue.toDouble() / cellFullPercentage).toInt()

                for ((i, cell) in cells.withIndex()) {
                    // The branch depends only on the level, so every cell is colored under the
                    // same mode.
                    if (filledIndex > warningIndex) { // above warning level: fill cells up to the fuel level
                        if (i < filledIndex) {
                            cell.setBackgroundColor(cellFullColor)
                        } else {
                            cell.setBackgroundColor(cellEmptyColor)
                        }
                    } else { // at or below warning level: filled cells are shown as warning
                        if (i < filledIndex || i == 0) {
                            // i == 0 for first cell always red for warning
                            cell.setBackgroundColor(cellWarningColor)
                        } else {
                            cell.setBackgroundColor(cellEmptyColor)
                        }
                    }
                }
            } catch (e: Exception) {
                // On failure the label shows N/A and the value resets, but the cells keep whatever
                // colors they had before.
                findViewById<TextView>(R.id.fuelPercentage).setText(R.string.na)
                fuelPercentageValue = 0
                // Falls back to the exception's string form when it has no message.
                Log.e("lanvavex", e.message ?: e.toString())
                // Reports the exception to analytics together with the fuel level that failed to
                // render.
                Injector.getInstance().provideApplicationComponent()
                    .analyticAggregator
                    .logException(e, "Cannot show fuel data of - ${carData.getFuelLevel()}")
            }
        }
    }
}
