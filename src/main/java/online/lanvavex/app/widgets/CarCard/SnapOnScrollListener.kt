package online.lanvavex.app.widgets.CarCard

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

/**
 * Tells the listener the adapter position of the snapped item each time the list comes to rest on
 * a different one.
 */
class SnapOnScrollListener(private val snapHelper: SnapHelper) : RecyclerView.OnScrollListener() {

    private var onSnapPositionChangeListener: OnSnapPositionChangeListener? = null
    /**
     * Starts at NO_POSITION, so the first rest always reports, even at position 0.
     */
    private var snapPosition = RecyclerView.NO_POSITION

    fun setOnSnapPositionChangeListener(listener: OnSnapPositionChangeListener) {
        onSnapPositionChangeListener = listener
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // Positions passed while dragging or settling are not reported.
        if (newState != RecyclerView.SCROLL_STATE_IDLE) return
        val layoutManager = recyclerView.layoutManager ?: return
        // With no snap view, for example an empty list, nothing is reported and the old position
        // stays.
        val snapView = snapHelper.findSnapView(layoutManager) ?: return
        val position = layoutManager.getPosition(snapView)
        if (position != snapPosition) {
            snapPosition = position
            onSnapPositionChangeListener?.onSnapPositionChange(position)
        }
    }
}
