/*
 * Builds a Google PolylineOptions from platform-neutral width, color and points, all applied once
 * during construction.
 */
package online.lanvavex.app.widgets.map.googleMapbox.google.factory

import com.google.android.gms.maps.model.PolylineOptions
import online.lanvavex.app.widgets.map.googleMapbox.factory.LatLngWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.PolylineOptionsWrapper

class GooglePolylineOptionsWrapper(
    width: Float,
    color: Int,
    latLngs: List<LatLngWrapper>
) : PolylineOptionsWrapper {

    val polylineOptions = PolylineOptions()

    init {
        polylineOptions.width(width)
        polylineOptions.color(color)
        // Points keep their list order, and each must be a GoogleLatLngWrapper or the cast throws
        // ClassCastException.
        polylineOptions.addAll(
            latLngs.map { (it as GoogleLatLngWrapper).latLng }
        )
    }
}
