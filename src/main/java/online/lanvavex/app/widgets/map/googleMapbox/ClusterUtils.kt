package online.lanvavex.app.widgets.map.googleMapbox

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView

/**
 * Cluster label for IconGenerator.setContentView: a text view kept square so the count sits in the
 * middle of a round background. It carries the id amu_text, where IconGenerator writes its text.
 */
object ClusterUtils {

    private class SquareTextView(context: Context) : TextView(context) {
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            // The larger side wins, so a wide count such as "125" gets a circle rather than an
            // oval.
            val dimension = Math.max(measuredWidth, measuredHeight)
            setMeasuredDimension(dimension, dimension)
        }
    }

    fun makeSquareTextView(context: Context): TextView {
        val squareTextView = SquareTextView(context)
        squareTextView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        squareTextView.id = com.google.maps.android.R.id.amu_text
        // 12 dp of padding in pixels, e.g. 24 px at density 2.
        val padding = (12 * context.resources.displayMetrics.density).toInt()
        squareTextView.setPadding(padding, padding, padding, padding)
        return squareTextView
    }
}
