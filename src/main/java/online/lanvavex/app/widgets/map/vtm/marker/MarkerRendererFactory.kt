package online.lanvavex.app.widgets.map.vtm.marker

/**
 * Makes the renderer for a marker layer; the layer calls it once, from its constructor.
 */
fun interface MarkerRendererFactory {
    /**
     * Receives the layer while its constructor is still running.
     */
    fun create(markerLayer: MarkerLayer<*>): MarkerRenderer
}
