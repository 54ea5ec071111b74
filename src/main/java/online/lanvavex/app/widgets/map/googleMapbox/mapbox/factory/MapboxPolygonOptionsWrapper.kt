/*
 * Turns a shared polygon description into Mapbox annotation options: one filled polygon with
 * holes, plus one outline polyline for each ring. Each color is split into an opaque RGB value and
 * a separate alpha. Every input point must be a MapboxLatLngWrapper.
 */
package online.lanvavex.app.widgets.map.googleMapbox.mapbox.factory

import android.graphics.Color
import com.mapbox.mapboxsdk.annotations.PolygonOptions
import com.mapbox.mapboxsdk.annotations.PolylineOptions
import com.mapbox.mapboxsdk.geometry.LatLng
import online.lanvavex.app.widgets.map.googleMapbox.factory.LatLngWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.PolygonOptionsWrapper

class MapboxPolygonOptionsWrapper(
    fillColor: Int,
    outerLatLngWrappers: List<LatLngWrapper>,
    lineColor: Int,
    strokeWidth: Float,
    holes: List<List<LatLngWrapper>>
) : PolygonOptionsWrapper {

    val polygonOptions: com.mapbox.mapboxsdk.annotations.PolygonOptions
    val polylineOptions: List<com.mapbox.mapboxsdk.annotations.PolylineOptions>

    private val latLngs = outerLatLngWrappers.toLatLngs()
    private val holeLatLngs = holes.map { it.toLatLngs() }

    init {
        polygonOptions = PolygonOptions().apply {
            val fixedColorData = fillColor.getFixedColorData()
            fillColor(fixedColorData.color)
            alpha(fixedColorData.alpha)
            addAll(latLngs)
            for (hole in holeLatLngs) {
                addHole(hole)
            }
        }

        // Outlines are separate polylines, with the holes first and the outer ring last. For
        // example, two holes give three polylines, each drawn at half the requested stroke width.
        polylineOptions = (holeLatLngs + listOf(latLngs)).map { points ->
            val fixedColorData = lineColor.getFixedColorData()
            PolylineOptions().apply {
                color(fixedColorData.color)
                alpha(fixedColorData.alpha)
                width(strokeWidth / 2)
                addAll(points)
            }
        }
    }

    /**
     * The cast throws ClassCastException if a point wrapper from another map backend is passed in.
     */
    private fun List<LatLngWrapper>.toLatLngs() = map { (it as MapboxLatLngWrapper).latLng }

    private data class ColorData(val alpha: Float, val color: Int)

    // Separates the alpha channel from the color, since Mapbox takes opacity as its own value
    private fun Int.getFixedColorData(): ColorData {
        /**
         * Example: 0x80FF0000 gives alpha 128/255 ≈ 0.5 and color 0xFFFF0000.
         */
        val alpha = Color.alpha(this) / 255f
        val fixedColor = Color.argb(255, Color.red(this), Color.green(this), Color.blue(this))
        return ColorData(alpha, fixedColor)
    }
}
