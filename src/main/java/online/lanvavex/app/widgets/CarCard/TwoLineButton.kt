/*
 * Inflates a two-line button layout into this container. It then reads the TwoLineButton XML
 * attributes to fill the title and subtitle, paint a rounded solid background and give both texts
 * one color. The public setters later replace either line from a string or a string resource,
 * looking up its TextView by id on each call.
 */
package online.lanvavex.app.widgets.CarCard

import android.content.Context
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.util.AttributeSet
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat

import online.lanvavex.app.R

class TwoLineButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayoutCompat(context, attrs, defStyleAttr) {
    init {
        // Must run before the setters below, since their findViewById lookups need the inflated
        // TextViews.
        inflate(context, R.layout.two_lines_button, this)
        val theme = context.theme
        val typedArray = theme.obtainStyledAttributes(attrs, R.styleable.TwoLineButton, 0, 0)

        try {
            // A missing string attribute falls back to empty text, and a missing color falls back
            // to 0, which is fully transparent.
            setTitle(typedArray.getString(4) ?: "")
            setSubtitle(typedArray.getString(2) ?: "")
            setBackgroundCustom(
                typedArray.getColor(0, 0),
                typedArray.getDimensionPixelSize(1, 0)
            )
            val textColor = typedArray.getColor(3, 0)
            findViewById<TextView>(R.id.buttonTitleTextView).setTextColor(textColor)
            findViewById<TextView>(R.id.buttonSubtitleTextView).setTextColor(textColor)
        } finally {
            // Runs in finally so the TypedArray is recycled even if a setter throws.
            typedArray.recycle()
        }
    }

    private fun setBackgroundCustom(color: Int, radius: Int) {
        // Eight entries are the x/y radius pairs of the four corners, so radius 12 rounds every
        // corner by 12px.
        background = ShapeDrawable(RoundRectShape(FloatArray(8) { radius.toFloat() }, null, null)).apply {
            paint.color = color
        }
    }

    fun setTitle(title: String) {
        findViewById<TextView>(R.id.buttonTitleTextView).text = title
    }

    fun setTitle(titleRes: Int) {
        findViewById<TextView>(R.id.buttonTitleTextView).setText(titleRes)
    }

    fun setSubtitle(subtitle: String) {
        findViewById<TextView>(R.id.buttonSubtitleTextView).text = subtitle
    }

    fun setSubtitle(subtitleRes: Int) {
        findViewById<TextView>(R.id.buttonSubtitleTextView).setText(subtitleRes)
    }
}
