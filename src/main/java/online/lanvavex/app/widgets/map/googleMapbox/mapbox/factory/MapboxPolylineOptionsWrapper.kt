/*
 * Builds Mapbox polyline options from a width, a color and points. The color is passed as is,
 * alpha included. The cast throws for points that are not MapboxLatLngWrapper.
 */
package online.lanvavex.app.widgets.map.googleMapbox.mapbox.factory

import com.mapbox.mapboxsdk.annotations.PolylineOptions
import online.lanvavex.app.widgets.map.googleMapbox.factory.LatLngWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.PolylineOptionsWrapper

class MapboxPolylineOptionsWrapper(
    width: Float,
    color: Int,
    latLngs: List<LatLngWrapper>
) : PolylineOptionsWrapper {

    val polylineOptions: PolylineOptions = PolylineOptions().apply {
        width(width)
        color(color)
        addAll(latLngs.map { (it as MapboxLatLngWrapper).latLng })
    }
}
