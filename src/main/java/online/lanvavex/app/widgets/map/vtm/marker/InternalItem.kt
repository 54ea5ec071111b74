package online.lanvavex.app.widgets.map.vtm.marker

/**
 * The renderer's bookkeeping for one marker: its projected map position (px, py, in 0..1), its
 * position on screen relative to the map centre (x, y) and whether it is drawn.
 */
open class InternalItem(@JvmField val item: MarkerInterface) {
    /**
     * Set again by the renderer on each update; true only for items with a point near the screen.
     */
    @JvmField var visible = false
    @JvmField var changes = false
    @JvmField var x = 0f
    @JvmField var y = 0f
    /**
     * Stay 0 for an item without a point; such an item is never made visible.
     */
    @JvmField var px = 0.0
    @JvmField var py = 0.0

    /**
     * Item state under clustering: clusterSize > 0 marks the item drawn for a cluster of that many
     * items, clusteredOut marks an item hidden inside another item's cluster.
     */
    class Clustered(item: MarkerInterface) : InternalItem(item) {
        @JvmField var clusteredOut = false
        @JvmField var clusterSize = 0
    }
}
