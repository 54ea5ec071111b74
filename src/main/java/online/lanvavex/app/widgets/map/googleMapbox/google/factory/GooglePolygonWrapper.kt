/*
 * Adapts a Google Polygon to the shared PolygonWrapper interface, forwarding removal and exposing
 * a key.
 */
package online.lanvavex.app.widgets.map.googleMapbox.google.factory

import com.google.android.gms.maps.model.Polygon
import online.lanvavex.app.widgets.map.googleMapbox.factory.PolygonWrapper

data class GooglePolygonWrapper(
    private val polygon: Polygon
) : PolygonWrapper {

    override fun remove() = polygon.remove()

    /**
     * The key is created on first access and reused afterwards.
     */
    override val key by lazy {
        GooglePolygonKey(polygon)
    }
}
