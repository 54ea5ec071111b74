/*
 * Collects points into a Mapbox LatLngBounds builder when constructed, and builds the bounds when
 * asked.
 */
package online.lanvavex.app.widgets.map.googleMapbox.mapbox.factory

import com.mapbox.mapboxsdk.geometry.LatLngBounds

import online.lanvavex.app.widgets.map.googleMapbox.factory.LatLngBoundsWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.LatLngWrapper

class MapboxLatLngBoundsWrapper(latLngs: List<LatLngWrapper>) : LatLngBoundsWrapper{
    val builder = LatLngBounds.Builder()
    init {
        for (latLng in latLngs) {
            // Each point must be a MapboxLatLngWrapper, or the cast throws.
            builder.include((latLng as MapboxLatLngWrapper).latLng)
        }
    }
    /**
     * The !! throws a NullPointerException if the builder returns null.
     */
    fun build() = builder.build()!!
}
