/*
 * Keeps a drawn Mapbox polygon together with its outline polylines, so remove() clears both from
 * the map. The key is built lazily from the polygon alone.
 */
package online.lanvavex.app.widgets.map.googleMapbox.mapbox.factory

import com.mapbox.mapboxsdk.annotations.Polygon
import com.mapbox.mapboxsdk.annotations.Polyline
import online.lanvavex.app.widgets.map.googleMapbox.factory.PolygonWrapper

class MapboxPolygonWrapper(
    private val polygon: Polygon,
    private val polylines: List<Polyline>
) : PolygonWrapper {

    override fun remove() {
        polygon.remove()
        polylines.forEach { it.remove() }
    }

    override val key by lazy { MapboxPolygonKey(polygon) }
}
