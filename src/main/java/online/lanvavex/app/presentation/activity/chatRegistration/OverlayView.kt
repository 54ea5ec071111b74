/*
 * Draws a resource image scaled to fit the view at its own aspect ratio and centred, then fills
 * the two leftover bands with a dim colour. setResource decodes the image, stores its ratio, drops
 * earlier bitmaps and requests a redraw. The first draw builds a scaled copy, recycles the decoded
 * source, and later draws reuse that copy.
 */
package online.lanvavex.app.presentation.activity.chatRegistration

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import online.lanvavex.app.R

class OverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    // Resource id, decoded bitmap and its width / height ratio.
    private var original: Triple<Int, Bitmap, Float>? = null

    /**
     * Built lazily in onDraw and kept until setResource loads a different id.
     */
    private var scaled: Bitmap? = null

    private val paint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.registrationCameraDim)
        style = Paint.Style.FILL
    }

    private val rect1 = Rect(0, 0, 0, 0)

    private val rect2 = Rect(0, 0, 0, 0)

    /**
     * Passing the id already loaded returns early and keeps the cached scaled bitmap.
     */
    fun setResource(resId: Int) {
        original?.run {
            if (this.first == resId) {
                return
            }
        }
        original?.second?.recycle()
        original = null
        scaled?.recycle()
        scaled = null

        val bitmap = BitmapFactory.decodeResource(resources, resId)
        original = Triple(resId, bitmap, bitmap.width.toFloat() / bitmap.height)

        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (original == null) return

        val viewRatio = width.toFloat() / height

        val start: Int
        val top: Int

        // Example: a 1000x500 image (ratio 2.0) in a 1080x1920 view (ratio 0.5625) fits to width
        // at 1080x540, so top is 690 and the bands cover 0–690 and 1230–1920.
        if (original!!.third > viewRatio) {
            // Fit to width, dim the bands above and below.
            if (scaled == null) {
                val newWidth = width
                val newHeight = (width / original!!.third).toInt()
                scaled = Bitmap.createScaledBitmap(original!!.second, newWidth, newHeight, false)
                // createScaledBitmap can return the source itself, so the source is recycled only
                // when the copy is a different object.
                if (original!!.second != scaled) {
                    original!!.second.recycle()
                }
            }
            start = 0
            top = (height - scaled!!.height) / 2

            rect1.left = 0
            rect1.right = width
            rect1.top = 0
            rect1.bottom = top

            rect2.left = 0
            rect2.right = width
            rect2.top = scaled!!.height + top
            rect2.bottom = height
        } else {
            // Fit to height, dim the bands left and right.
            if (scaled == null) {
                val newWidth = (height * original!!.third).toInt()
                val newHeight = height
                scaled = Bitmap.createScaledBitmap(original!!.second, newWidth, newHeight, false)
                if (original!!.second != scaled) {
                    original!!.second.recycle()
                }
            }
            // Example: a 500x1000 image (ratio 0.5) in a 1000x1000 view is scaled to 500 wide, so
            // start is 250 and the bands cover 0–250 and 750–1000.
            start = (width - scaled!!.width) / 2
            top = 0

            rect1.left = 0
            rect1.right = start
            rect1.top = 0
            rect1.bottom = height

            rect2.left = start + scaled!!.width
            rect2.right = width
            rect2.top = 0
            rect2.bottom = height
        }

        canvas.drawBitmap(scaled!!, start.toFloat(), top.toFloat(), null)

        canvas.drawRect(rect1, paint)
        canvas.drawRect(rect2, paint)
    }
}
