/*
 * Translates platform-neutral polygon settings into a Google PolygonOptions. All settings are
 * applied once in the init block from the constructor arguments, and callers then read the filled
 * polygonOptions.
 */
package online.lanvavex.app.widgets.map.googleMapbox.google.factory

import com.google.android.gms.maps.model.PolygonOptions
import online.lanvavex.app.widgets.map.googleMapbox.factory.LatLngWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.PolygonOptionsWrapper

class GooglePolygonOptionsWrapper(
    fillColor: Int,
    latLngWrappers: List<LatLngWrapper>,
    strokeColor: Int,
    strokeWidth: Float,
    zIndex: Float?,
    holes: List<List<LatLngWrapper>>
) : PolygonOptionsWrapper {

    val polygonOptions = PolygonOptions()

    /**
     * Each element must be a GoogleLatLngWrapper; any other LatLngWrapper makes the cast throw
     * ClassCastException.
     */
    private fun toLatLngs(
        list: List<LatLngWrapper>
    ) = list.map { (it as GoogleLatLngWrapper).latLng }

    init {
        polygonOptions.fillColor(fillColor)
        polygonOptions.addAll(toLatLngs(latLngWrappers))
        polygonOptions.strokeColor(strokeColor)
        polygonOptions.strokeWidth(strokeWidth)
        // A null zIndex leaves the PolygonOptions default in place.
        if (zIndex != null)
            polygonOptions.zIndex(zIndex)
        // Each inner list becomes one hole, converted like the outline; an empty holes list adds
        // none.
        holes.forEach {
            polygonOptions.addHole(
                toLatLngs(it)
            )
        }
    }
}
