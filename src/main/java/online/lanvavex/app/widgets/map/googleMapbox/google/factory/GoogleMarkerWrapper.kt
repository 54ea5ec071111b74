/*
 * Adapts a Google Maps Marker to the shared MarkerWrapper interface, forwarding position reads and
 * removal to the wrapped marker.
 */
package online.lanvavex.app.widgets.map.googleMapbox.google.factory

import com.google.android.gms.maps.model.Marker
import online.lanvavex.app.widgets.map.googleMapbox.factory.MarkerWrapper

data class GoogleMarkerWrapper(
    val marker: Marker
) : MarkerWrapper {

    /**
     * Builds a new wrapper from the marker's current position on every call.
     */
    override fun getPosition(): GoogleLatLngWrapper = GoogleLatLngWrapper(marker.position)

    override fun remove() = marker.remove()
}
