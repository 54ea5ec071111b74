/*
 * Draws a marker bubble from two drawables: a mask filled with a chosen colour and a shadow drawn
 * on top of it. setColor only stores the colour, which is used on the next draw. Both setBounds
 * overloads give the same bounds to the mask and the shadow, so the two layers line up.
 */
package online.lanvavex.app.widgets.map.vtm

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import online.lanvavex.app.R

class BubbleDrawable(context: Context) : Drawable() {

    private val shadow: Drawable = requireNotNull(ContextCompat.getDrawable(context, R.drawable.amu_bubble_shadow))
    private val mask: Drawable = requireNotNull(ContextCompat.getDrawable(context, R.drawable.amu_bubble_mask))
    private var color = Color.WHITE

    fun setColor(color: Int) {
        this.color = color
    }

    override fun draw(canvas: Canvas) {
        // Tint the mask shape with the bubble color, then draw the shadow over it
        mask.draw(canvas)
        // SRC_IN keeps the alpha already on the canvas and replaces its colour, so only the mask's
        // shape takes on the bubble colour.
        canvas.drawColor(color, PorterDuff.Mode.SRC_IN)
        shadow.draw(canvas)
    }

    /**
     * Alpha and colour filters are not supported and throw; the colour can only be set through
     * setColor.
     */
    override fun setAlpha(alpha: Int) {
        throw UnsupportedOperationException()
    }

    override fun setColorFilter(cf: ColorFilter?) {
        throw UnsupportedOperationException()
    }

    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        mask.setBounds(left, top, right, bottom)
        shadow.setBounds(left, top, right, bottom)
    }

    override fun setBounds(bounds: Rect) {
        mask.bounds = bounds
        shadow.bounds = bounds
    }

    override fun getPadding(padding: Rect): Boolean {
        return mask.getPadding(padding)
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }
}
