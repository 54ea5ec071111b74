package online.lanvavex.app.widgets.CarCard

/**
 * Receives the adapter position each time a different item becomes the snapped one.
 */
interface OnSnapPositionChangeListener {
    /**
     * Called with the position of the view that has been snapped.
     * */
    fun onSnapPositionChange(position: Int)
}
