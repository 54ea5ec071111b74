/*
 * Itemized marker layer that splits single taps into cluster taps and plain item taps. If the
 * renderer is an ExtendedClusterMarkerRenderer and it reports the tapped item as clustered, the
 * listener's onClusterSingleTap is called. In every other case onItemSingleTapUp is called.
 */
package online.lanvavex.app.widgets.map.vtm

import online.lanvavex.app.widgets.map.vtm.marker.ItemizedLayer
import online.lanvavex.app.widgets.map.vtm.marker.MarkerInterface
import online.lanvavex.app.widgets.map.vtm.marker.MarkerRendererFactory

import org.oscim.map.Map

class ClusterItemizedLayer<Item : MarkerInterface> :
    ItemizedLayer<Item> {

    interface OnClusterItemGestureListener<T> : ItemizedLayer.OnItemGestureListener<T> {
        fun onClusterSingleTap(index: Int, item: T): Boolean
        fun onClusterLongPress(index: Int, item: T): Boolean
    }

    constructor(
        map: Map,
        list: MutableList<Item>,
        markerRendererFactory: MarkerRendererFactory,
        listener: OnClusterItemGestureListener<Item>
    ) : super(map, list, markerRendererFactory, listener)

    override fun onSingleTapUpHelper(index: Int, item: Item): Boolean {
        // The constructor accepts only an OnClusterItemGestureListener, and this cast depends on
        // that; with any other renderer type, every tap is reported as a plain item tap.
        val listener = mOnItemGestureListener as OnClusterItemGestureListener<Item>
        val markerRenderer = mMarkerRenderer

        // Taps on clustered items are reported as cluster taps
        return if (
            markerRenderer is ExtendedClusterMarkerRenderer
            && markerRenderer.isItemClustered(item)
        ) {
            listener.onClusterSingleTap(index, item)
        } else {
            listener.onItemSingleTapUp(index, item)
        }
    }
}
