/*
 * Segmented horizontal fuel gauge. The constructor reads the cell count, thresholds and colours
 * from the ScaleFuelIndicator attributes, inflates the scale layout and appends that many
 * equal-weight cells to its cellsContainer. setCarData then writes the percentage text, toggles
 * the charging icon and hint, and colours each cell by comparing how many cells the fuel level and
 * the warning level each cover. A null level shows N/A and empties all cells, while an exception
 * shows N/A and reports it without recolouring.
 */
package online.lanvavex.app.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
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
import kotlin.math.ceil

class HorizontalFuelIndicator @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int = 0) : FuelIndicator(context, attrs, defStyleAttr) {

    private var cellCount = 0
    private var fuelPercentageValue = 0
    private var warningPercentageValue = 0
    private var cellEmptyColor = 0
    private var cellFullColor = 0
    private var cellWarningColor = 0
    private val cells: List<View>

    init {

        // Styleable entries are read by position, so reordering the ScaleFuelIndicator attributes
        // would shift these values without any error.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScaleFuelIndicator)
        this.cellCount = typedArray.getInt(3, 6)
        this.fuelPercentageValue = typedArray.getInt(4, 100)
        this.warningPercentageValue = typedArray.getInt(5, 10)

        this.cellEmptyColor = typedArray.getInt(0, ContextCompat.getColor(context, R.color.horizontal_fuel_empty))
        this.cellFullColor = typedArray.getInt(1, ContextCompat.getColor(context, R.color.colorAccent))
        this.cellWarningColor = typedArray.getInt(2, Color.RED)

        typedArray.recycle()

        val v = View.inflate(context, R.layout.fuel_indicator_scale_horizontal, this)

        // Each cell gets zero width and weight 1, so the container splits its width evenly, with
        // 1dp margins as gaps; the capacity of 10 is only an initial size.
        val cellList = ArrayList<View>(10)
        for (i in 0 until cellCount) {
            val cell = View(context)
            val cellLayoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
            cellLayoutParams.leftMargin = Utils.pixelsFromDp(context, 1f)
            cellLayoutParams.rightMargin = Utils.pixelsFromDp(context, 1f)
            cell.layoutParams = cellLayoutParams
            cell.setBackgroundColor(this.cellEmptyColor)

            cellList.add(cell)
        }
        this.cells = cellList

        for (cell in this.cells) {
            (v.findViewById(R.id.cellsContainer) as LinearLayout).addView(cell)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun setCarData(carData: CarData) {
        val fuelLevel = carData.getFuelLevel()

        // No level: show N/A and empty every cell; the charging icon and hint keep whatever state
        // they had.
        if (fuelLevel == null) {
            (findViewById(R.id.fuelPercentage) as TextView).setText(R.string.na)
            fuelPercentageValue = 0

            for (cell in this.cells) {
                cell.setBackgroundColor(cellEmptyColor)
            }
            return
        }

        // Any exception from here on, such as a failing conversion below, goes to the catch block.
        try {

            if (carData.getIsCharging()) {
                findViewById<ImageView>(R.id.isChargingIcon).visibility = View.VISIBLE
                (findViewById<TextView>(R.id.hint)).setText(R.string.fuel_indicator_progress_hint)
            } else {
                findViewById<ImageView>(R.id.isChargingIcon).visibility = View.GONE
                (findViewById<TextView>(R.id.hint)).setText(R.string.fuelLeft)
            }

            fuelPercentageValue = fuelLevel.toInt()

            val fuelPercentage = "$fuelPercentageValue%"
            val spannable = SpannableString(fuelPercentage)
            spannable.setSpan(1, 0, spannable.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            (findViewById(R.id.fuelPercentage) as TextView).text = spannable

            // Each cell stands for 100 / cellCount percent with integer division, and both levels
            // round up to whole cells. With 6 cells the step is 16, a 10% warning covers
            // ceil(10/16) = 1 cell, and 50% fuel covers ceil(50/16) = 4 cells; 100% gives 7, which
            // still just fills all 6. A cellCount of 0 makes the division throw, ending in the
            // catch block.
            val cellStep = 100 / cellCount
            val warningStartAt = ceil(warningPercentageValue.toDouble() / cellStep).toInt()
            val fullStartAt = ceil(fuelPercentageValue.toDouble() / cellStep).toInt()

            for (i in this.cells.indices) {
                val cell = this.cells[i]
                // At or below the warning level the filled cells (and always the first one) use the warning colour
                cell.setBackgroundColor(
                    if (fullStartAt > warningStartAt) {
                        if (i < fullStartAt)
                            cellFullColor
                        else
                            cellEmptyColor
                    } else
                        if (i < fullStartAt || i == 0)
                            cellWarningColor
                        else
                            cellEmptyColor
                )
            }
        } catch (ex: Exception) {
            (findViewById(R.id.fuelPercentage) as TextView).setText(R.string.na)

            // On this path the cells keep their previous colours; the error is logged and then
            // reported together with the raw fuel level.
            fuelPercentageValue = 0

            Log.e("lanvavex", ex.message!!)
            Injector.getInstance().provideApplicationComponent().getAnalyticAggregator()
                .logException(ex,
                    "Cannot show fuel data of - ${carData.getFuelLevel()}"
                )

        }

    }
}
