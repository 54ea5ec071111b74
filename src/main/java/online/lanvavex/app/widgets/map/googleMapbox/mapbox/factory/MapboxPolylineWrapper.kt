/*
 * Wraps a drawn Mapbox polyline so callers can remove it through the shared PolylineWrapper
 * interface.
 */
package online.lanvavex.app.widgets.map.googleMapbox.mapbox.factory

import com.mapbox.mapboxsdk.annotations.Polyline
import online.lanvavex.app.widgets.map.googleMapbox.factory.PolylineWrapper

data class MapboxPolylineWrapper(private val polyline: Polyline) : PolylineWrapper {

    override fun remove() {
        polyline.remove()
    }

}
