/*
 * Keeps the item list behind a MarkerLayer: size and createItem read it under the object's lock,
 * and each change through addItem, addItems or removeAllItems calls populate so the renderer
 * rebuilds its items from the list. A gesture passes through onGesture, which keeps only taps and
 * long presses; itemAt picks the hit index, a helper hands it to the listener, and a handled
 * gesture redraws the map.
 */
package online.lanvavex.app.widgets.map.vtm.marker

import org.oscim.core.Point
import org.oscim.event.Gesture
import org.oscim.event.GestureListener
import org.oscim.event.MotionEvent
import org.oscim.map.Map

/**
 * A marker layer over a list of items that reports taps and long presses on them. A gesture goes
 * to the item whose symbol contains the touch point and whose position is nearest to it.
 */
open class ItemizedLayer<Item : MarkerInterface> : MarkerLayer<Item>, GestureListener {

    /**
     * Return true when the gesture is consumed; index is the item's position in the item list.
     */
    interface OnItemGestureListener<T> {
        fun onItemSingleTapUp(index: Int, item: T): Boolean
        fun onItemLongPress(index: Int, item: T): Boolean
    }

    /**
     * The caller's list itself is stored, so changes made to it directly reach the renderer only
     * at the next populate call.
     */
    protected val mItemList: MutableList<Item>
    protected var mOnItemGestureListener: OnItemGestureListener<Item>? = null
    /**
     * Null when the layer is built from a renderer factory; itemAt then uses a fixed 24-pixel box
     * around the point.
     */
    private val mDefaultSymbol: MarkerSymbol?
    private val mTmpPoint = Point()

    constructor(map: Map, defaultMarker: MarkerSymbol) :
        this(map, mutableListOf(), defaultMarker, null)

    constructor(
        map: Map,
        list: MutableList<Item>,
        defaultMarker: MarkerSymbol,
        listener: OnItemGestureListener<Item>?
    ) : super(map, defaultMarker) {
        mItemList = list
        mOnItemGestureListener = listener
        mDefaultSymbol = defaultMarker
        populate()
    }

    constructor(
        map: Map,
        list: MutableList<Item>,
        markerRendererFactory: MarkerRendererFactory,
        listener: OnItemGestureListener<Item>?
    ) : super(map, markerRendererFactory) {
        mItemList = list
        mOnItemGestureListener = listener
        mDefaultSymbol = null
        populate()
    }

    @Synchronized
    override fun createItem(index: Int): Item = mItemList[index]

    @Synchronized
    override fun size(): Int = mItemList.size

    @Synchronized
    fun addItem(item: Item): Boolean {
        val added = mItemList.add(item)
        // populate reprojects every item, so addItems adding many at once costs one pass instead
        // of one per item.
        populate()
        return added
    }

    @Synchronized
    fun addItems(items: Collection<Item>): Boolean {
        val added = mItemList.addAll(items)
        populate()
        return added
    }

    @Synchronized
    fun removeAllItems() {
        mItemList.clear()
        populate()
    }

    /**
     * Gives the tap to the listener; returns whether it was handled.
     */
    protected open fun onSingleTapUpHelper(index: Int, item: Item): Boolean =
        mOnItemGestureListener?.onItemSingleTapUp(index, item) ?: false

    protected open fun onLongPressHelper(index: Int, item: Item): Boolean =
        mOnItemGestureListener?.onItemLongPress(index, item) ?: false

    override fun onGesture(g: Gesture, e: MotionEvent): Boolean {
        if (!isEnabled) return false
        val isTap = g === Gesture.TAP
        if (!isTap && g !== Gesture.LONG_PRESS) return false
        // No item under the touch lets the gesture go on to other listeners.
        val index = itemAt(e.x, e.y) ?: return false
        val item = mItemList[index]
        val handled = if (isTap) onSingleTapUpHelper(index, item) else onLongPressHelper(index, item)
        // Redraws so that changes the listener made show at once.
        if (handled) mMap.updateMap(true)
        return handled
    }

    /**
     * Index of the item under the screen point, the nearest one when symbols overlap.
     */
    @Synchronized
    private fun itemAt(screenX: Float, screenY: Float): Int? {
        var bestIndex: Int? = null
        var bestDistance = Double.MAX_VALUE
        mItemList.forEachIndexed { index, item ->
            val point = item.point ?: return@forEachIndexed
            val symbol = item.marker ?: mDefaultSymbol
            mMap.viewport().toScreenPoint(point, false, mTmpPoint)
            val dx = (screenX - mTmpPoint.x).toFloat()
            val dy = (screenY - mTmpPoint.y).toFloat()
            // Without a symbol, a touch 10 px right and 30 px below the point misses, because 30
            // is not under 24.
            val inside = symbol?.isInside(dx, dy) ?: (Math.abs(dx) < 24 && Math.abs(dy) < 24)
            if (inside) {
                // Squared distance is enough to compare: offsets (3,4) and (6,8) give 25 and 100,
                // so the first wins; on a tie the strict < keeps the lower index.
                val distance = (dx * dx + dy * dy).toDouble()
                if (distance < bestDistance) {
                    bestDistance = distance
                    bestIndex = index
                }
            }
        }
        return bestIndex
    }
}
