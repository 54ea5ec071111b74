/*
 * Collects points into a Google bounds builder when it is constructed, so build returns the
 * smallest bounds that hold all of them.
 */
package online.lanvavex.app.widgets.map.googleMapbox.google.factory

import com.google.android.gms.maps.model.LatLngBounds

import online.lanvavex.app.widgets.map.googleMapbox.factory.LatLngBoundsWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.LatLngWrapper

class GoogleLatLngBoundsWrapper(latLngs: List<LatLngWrapper>) : LatLngBoundsWrapper {

    val builder: LatLngBounds.Builder
    init {
        builder = LatLngBounds.builder()
        // Every point must be a GoogleLatLngWrapper, or the cast throws.
        latLngs.forEach { builder.include((it as GoogleLatLngWrapper).latLng) }
    }

    /**
     * The library's builder throws IllegalStateException when it has no points, so the list must
     * not be empty.
     */
    fun build() = builder.build()

}
