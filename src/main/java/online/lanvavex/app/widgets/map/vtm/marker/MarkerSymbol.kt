package online.lanvavex.app.widgets.map.vtm.marker

import org.oscim.backend.canvas.Bitmap
import org.oscim.core.PointF

/**
 * A marker image and the point of it that sits on the marker's position. The hotspot is kept as a
 * fraction of the image size: (0.5, 1.0) is the middle of the bottom edge.
 */
class MarkerSymbol(val bitmap: Bitmap, hotspotPlace: HotspotPlace) {

    enum class HotspotPlace(val fractionX: Float, val fractionY: Float) {
        CENTER(0.5f, 0.5f),
        BOTTOM_CENTER(0.5f, 1.0f)
    }

    val hotspot: PointF = PointF(hotspotPlace.fractionX, hotspotPlace.fractionY)

    /**
     * True when a screen offset (dx, dy) from the marker's position falls on the image.
     */
    fun isInside(dx: Float, dy: Float): Boolean {
        val width = bitmap.width.toFloat()
        val height = bitmap.height.toFloat()
        // Example: a 40x60 image with BOTTOM_CENTER gives left -20 and top -60, so it covers dx
        // -20..20 and dy -60..0, with the edges included.
        val left = -hotspot.x * width
        val top = -hotspot.y * height
        return dx >= left && dx <= left + width && dy >= top && dy <= top + height
    }
}
