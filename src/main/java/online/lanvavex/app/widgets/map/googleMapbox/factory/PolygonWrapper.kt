/*
 * Polygon on the map, carrying the key that polygon click listeners report back.
 */
package online.lanvavex.app.widgets.map.googleMapbox.factory

interface PolygonWrapper {
    val key: PolygonKey
    fun remove()
}
