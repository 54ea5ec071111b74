/*
 * Reads the widths of the bottom sheet, car image and registration block, then narrows the car
 * image only when its right edge would pass the space left of that block.
 */
package online.lanvavex.app.Activities

import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import online.lanvavex.app.R

internal class CarImageLayoutUpdater(private val activity: MapActivity): () -> Unit {
    override fun invoke() {
        val carImageWidth = activity.findViewById<ImageView>(R.id.carImage).width
        val bottomSheetWidth = activity._BottomSheet.width
        val leftOverWidth = bottomSheetWidth - activity.findViewById<LinearLayout>(R.id.reg_number_constraint).width -
                (activity.findViewById<LinearLayout>(R.id.reg_number_constraint).layoutParams as ConstraintLayout.LayoutParams).rightMargin
        // Shrink the centred car image so it does not overlap the registration number block
        val overflow = (bottomSheetWidth + carImageWidth) / 2 - leftOverWidth
        if (overflow > 0) {
            activity.findViewById<ImageView>(R.id.carImage).layoutParams =
                activity.findViewById<ImageView>(R.id.carImage).layoutParams.apply { width = carImageWidth - overflow * 2 }
        }
    }
}
