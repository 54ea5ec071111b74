package online.lanvavex.app.widgets.map.vtm.marker

import org.oscim.core.GeoPoint

/**
 * A plain marker with a title and description. Its symbol may be set per item; without one the
 * layer's default symbol is drawn.
 */
open class MarkerItem(
    val title: String?,
    val description: String?,
    val geoPoint: GeoPoint?
) : MarkerInterface {

    override val point: GeoPoint?
        get() = geoPoint

    /**
     * Read on every redraw, so a new symbol shows at the renderer's next update.
     */
    override var marker: MarkerSymbol? = null
}
