/*
 * Wraps a Mapbox Marker so that wrappers around equal markers compare equal; removal and position
 * reads go straight to the marker.
 */
package online.lanvavex.app.widgets.map.googleMapbox.mapbox.factory

import com.mapbox.mapboxsdk.annotations.Marker

import online.lanvavex.app.widgets.map.googleMapbox.factory.MarkerWrapper

data class MapboxMarkerWrapper(val marker: Marker) : MarkerWrapper {
    override fun remove() = marker.remove()
    override fun getPosition() = MapboxLatLngWrapper(marker.position)
}
