package online.lanvavex.app.widgets.map.vtm.marker

import org.oscim.core.MercatorProjection
import org.oscim.core.Point
import org.oscim.core.Tile
import org.oscim.renderer.BucketRenderer
import org.oscim.renderer.GLViewport
import org.oscim.renderer.bucket.SymbolBucket
import org.oscim.renderer.bucket.SymbolItem

/**
 * Draws the items of a MarkerLayer as billboard symbols. Positions are projected once when the
 * items change (populate); each frame in which the map moved turns them into screen offsets, keeps
 * those near the screen and rebuilds the symbol bucket.
 */
open class MarkerRenderer(
    protected val mMarkerLayer: MarkerLayer<*>,
    protected val mDefaultMarker: MarkerSymbol?
) : BucketRenderer() {

    protected val mSymbolLayer = SymbolBucket()
    protected var mItems: Array<InternalItem> = emptyArray()
    protected var mUpdate = false
    private val mMapPoint = Point()

    /**
     * Makes the bookkeeping entry for one item; the cluster renderer keeps cluster state in it.
     */
    protected open fun createInternalItem(item: MarkerInterface): InternalItem = InternalItem(item)

    /**
     * Reads every item from the layer and projects its position.
     */
    @Synchronized
    open fun populate(size: Int) {
        // A new array on every call, so visibility and cluster state start over.
        mItems = Array(size) { index ->
            val item = mMarkerLayer.createItem(index)
            createInternalItem(item).also { internal ->
                val point = item.point
                // Items without a point keep px and py at 0 and are hidden in update.
                if (point != null) {
                    MercatorProjection.project(point, mMapPoint)
                    internal.px = mMapPoint.x
                    internal.py = mMapPoint.y
                }
            }
        }
        mUpdate = true
    }

    @Synchronized
    override fun update(v: GLViewport) {
        // Nothing is redone unless the map moved or populate ran.
        if (!v.changed() && !mUpdate) return
        mUpdate = false

        val mx = v.pos.x
        val my = v.pos.y
        // Pixels spanning the whole world at this zoom. px and py are in 0..1, so a difference
        // times this is a pixel offset; e.g. tile size 256 at scale 4 gives 1024.
        val scale = Tile.SIZE * v.pos.scale

        // Symbols are placed relative to this position; the bearing is reversed so they stay
        // upright whatever the map rotation.
        mMapPosition.copy(v.pos)
        mMapPosition.bearing = -mMapPosition.bearing

        // Anything within the screen's half diagonal (plus a margin for the symbol) may be seen
        // under any rotation.
        val width = v.width
        val height = v.height
        // E.g. 1080x1920 gives about 1101 + 100 = 1201 px.
        val limit = Math.sqrt((width * width + height * height).toDouble()) / 2 + 100

        var visibleCount = 0
        for (item in mItems) {
            item.changes = false
            var x = (item.px - mx) * scale
            val y = (item.py - my) * scale
            // The world repeats sideways: take the copy of the point nearest to the centre.
            if (x > scale / 2) x -= scale else if (x < -scale / 2) x += scale
            item.x = x.toFloat()
            item.y = y.toFloat()
            // Only x wraps; y is used as computed.
            item.visible = item.item.point != null && Math.abs(x) < limit && Math.abs(y) < limit
            if (item.visible) visibleCount++
        }

        // The hook sees visibility before symbols are built; the cluster renderer hides cluster
        // members here.
        onPositionsUpdated(v)

        buckets.clear()
        mSymbolLayer.clearItems()
        if (visibleCount > 0) {
            // Items lower on the screen are drawn later, so they overlap the ones above them.
            for (item in mItems.filter { it.visible }.sortedBy { it.y }) {
                // An item with no symbol and no default is not drawn.
                val symbol = symbolFor(item) ?: continue
                val symbolItem = SymbolItem.pool.get()
                symbolItem.set(item.x, item.y, symbol.bitmap, true)
                // The hotspot places the bitmap relative to the point, e.g. centred.
                symbolItem.offset = symbol.hotspot
                mSymbolLayer.pushSymbol(symbolItem)
            }
            // Buckets are set only when something is drawn; otherwise they stay cleared.
            buckets.set(mSymbolLayer)
            buckets.prepare()
        }
        // Compiled even when nothing is visible, so symbols from the last frame disappear.
        compile()
    }

    /**
     * Called after screen positions and visibility are known and before symbols are built.
     */
    protected open fun onPositionsUpdated(v: GLViewport) {}

    /**
     * The symbol drawn for an item: its own, else the default.
     */
    protected open fun symbolFor(item: InternalItem): MarkerSymbol? = item.item.marker ?: mDefaultMarker
}
