package online.lanvavex.app.widgets.map.vtm.marker

import org.oscim.layers.Layer
import org.oscim.map.Map

/**
 * A map layer that shows the items it holds through a MarkerRenderer. Subclasses say how many items
 * there are and hand them out by index; populate() passes the current set to the renderer.
 */
abstract class MarkerLayer<T : MarkerInterface> : Layer {

    protected val mMarkerRenderer: MarkerRenderer

    constructor(map: Map, defaultSymbol: MarkerSymbol?) : super(map) {
        mMarkerRenderer = MarkerRenderer(this, defaultSymbol)
        // The renderer is assigned to Layer's renderer field, which lets the map draw it.
        mRenderer = mMarkerRenderer
    }

    constructor(map: Map, markerRendererFactory: MarkerRendererFactory) : super(map) {
        // The factory may return a subclass such as the cluster renderer.
        mMarkerRenderer = markerRendererFactory.create(this)
        mRenderer = mMarkerRenderer
    }

    abstract fun createItem(index: Int): T

    abstract fun size(): Int

    /**
     * Hands the current items to the renderer; call after changing them.
     */
    @Synchronized
    fun populate() {
        // Reads size() and then each item while holding this layer's lock.
        mMarkerRenderer.populate(size())
    }
}
