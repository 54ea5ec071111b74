package online.lanvavex.app.widgets.map.vtm.marker

import org.oscim.core.GeoPoint

/**
 * Something the marker layers can place on the map: a position and, optionally, its own symbol. A
 * null symbol means the layer draws its default one.
 */
interface MarkerInterface {
    /**
     * A null point keeps the item hidden and out of hit tests.
     */
    val point: GeoPoint?
    val marker: MarkerSymbol?
}
