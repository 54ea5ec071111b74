/*
 * Frame layout that clips its drawing to a rounded rectangle matching the canvas clip bounds, with
 * the dialog_corners dimension as the corner radius; the path and rectangle are rebuilt on every
 * onDraw call.
 */
package online.lanvavex.app.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import online.lanvavex.app.R

class RoundedFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        val shapeSize = resources.getDimension(R.dimen.dialog_corners)

        val path = Path()
        path.addRoundRect(RectF(canvas.clipBounds), shapeSize, shapeSize, Path.Direction.CW)
        // The clip is applied before super.onDraw, so the parent's own drawing is cut off at the
        // rounded corners.
        canvas.clipPath(path)

        super.onDraw(canvas)
    }
}
