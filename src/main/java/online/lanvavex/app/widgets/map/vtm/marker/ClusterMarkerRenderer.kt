package online.lanvavex.app.widgets.map.vtm.marker

import org.oscim.backend.CanvasAdapter
import org.oscim.backend.canvas.Paint
import org.oscim.renderer.GLViewport

/**
 * MarkerRenderer that merges markers lying close together on screen: the screen is cut into square
 * cells, the first visible item of a cell stands for the whole cell and is drawn as a round badge
 * with the item count, the other items of the cell are hidden.
 */
open class ClusterMarkerRenderer(
    markerLayer: MarkerLayer<out MarkerInterface>,
    defaultSymbol: MarkerSymbol,
    style: ClusterStyle?
) : MarkerRenderer(markerLayer, defaultSymbol) {

    /**
     * Colours of the cluster badge: foreground for the count and the ring, background for the fill.
     */
    class ClusterStyle(val foreground: Int, val background: Int)

    /**
     * A fixed pair of default colours is used when no style is given.
     */
    private val clusterStyle = style ?: ClusterStyle(0xffffffff.toInt(), 0xff0000ff.toInt())

    /**
     * Cell edge in screen pixels, scaled for the screen density.
     */
    private val cellSize = 48f * CanvasAdapter.getScale()

    private val badgeCache = HashMap<Int, MarkerSymbol>()

    override fun createInternalItem(item: MarkerInterface): InternalItem = InternalItem.Clustered(item)

    override fun onPositionsUpdated(v: GLViewport) {
        val heads = HashMap<Long, InternalItem.Clustered>()
        for (item in mItems) {
            val clustered = item as InternalItem.Clustered
            // Cluster state is reset on every pass, so items leave a cluster as soon as they move
            // apart.
            clustered.clusteredOut = false
            clustered.clusterSize = 0
            // Off-screen items neither start a cell nor join one.
            if (!clustered.visible) continue
            // Uses floor, not truncation, so cells either side of the centre stay apart: x = -10
            // is column -1, x = 10 is column 0.
            val column = Math.floor((clustered.x / cellSize).toDouble()).toLong()
            val row = Math.floor((clustered.y / cellSize).toDouble()).toLong()
            // The column goes in the high 32 bits and the row in the low 32. Masking the row keeps
            // a negative row from overwriting the column bits.
            val key = (column shl 32) xor (row and 0xffffffffL)
            val head = heads[key]
            if (head == null) {
                heads[key] = clustered
            } else {
                // The head counts itself too, so a cell of three items shows "3".
                head.clusterSize = if (head.clusterSize == 0) 2 else head.clusterSize + 1
                clustered.clusteredOut = true
                // Hidden items are skipped by the symbol loop that follows this hook.
                clustered.visible = false
            }
        }
    }

    override fun symbolFor(item: InternalItem): MarkerSymbol? {
        val clustered = item as InternalItem.Clustered
        return if (clustered.clusterSize > 0) badge(clustered.clusterSize) else super.symbolFor(item)
    }

    /**
     * A round badge with the count, made once per count.
     */
    private fun badge(count: Int): MarkerSymbol = badgeCache.getOrPut(count) {
        // Counts over 99 share the "99+" look, but each count still gets its own cache entry.
        val text = if (count > 99) "99+" else count.toString()
        // 80% of a cell, e.g. 76 px for a 96 px cell at scale 2.
        val size = (cellSize * 0.8f).toInt()
        val bitmap = CanvasAdapter.newBitmap(size, size, 0)
        val canvas = CanvasAdapter.newCanvas()
        canvas.setBitmap(bitmap)
        val half = size / 2f
        val fill = CanvasAdapter.newPaint()
        fill.setStyle(Paint.Style.FILL)
        fill.setColor(clusterStyle.foreground)
        canvas.drawCircle(half, half, half, fill)
        fill.setColor(clusterStyle.background)
        // The inner circle at 85% of the radius leaves a ring of foreground colour 15% of the
        // radius wide.
        canvas.drawCircle(half, half, half * 0.85f, fill)
        val textPaint = CanvasAdapter.newPaint()
        textPaint.setColor(clusterStyle.foreground)
        textPaint.setTextSize(half * 0.8f)
        textPaint.setTextAlign(Paint.Align.CENTER)
        // The baseline is lowered by half the text height so the count sits centred vertically.
        canvas.drawText(text, half, half + textPaint.getTextHeight(text) / 2, textPaint)
        MarkerSymbol(bitmap, MarkerSymbol.HotspotPlace.CENTER)
    }
}
