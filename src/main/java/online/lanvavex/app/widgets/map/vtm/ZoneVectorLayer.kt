/*
 * Vector layer that links drawn geometries to zones and reports taps and long presses on them.
 * addZone adds a drawable and records its geometry against the zone, and both remove overloads
 * drop that entry again. On a gesture, the screen point is converted to a map point and the first
 * drawable containing it is found. That drawable's zone is then passed to the listener.
 */
package online.lanvavex.app.widgets.map.vtm

import online.lanvavex.app.DataModels.Zone

import org.locationtech.jts.geom.Geometry
import org.oscim.event.Gesture
import org.oscim.event.MotionEvent
import org.oscim.layers.vector.VectorLayer
import org.oscim.layers.vector.geometries.Drawable
import org.oscim.map.Map
import org.oscim.utils.geom.GeomBuilder

class ZoneVectorLayer(map: Map) : VectorLayer(map) {
    interface OnGestureListener {
        fun onItemLongPress(zone: Zone): Boolean
        fun onItemSingleTapUp(zone: Zone): Boolean
    }

    private val geometryToZoneMap = mutableMapOf<Geometry, Zone>()

    fun addZone(drawable: Drawable, zone: Zone) {
        super.add(drawable)
        synchronized(geometryToZoneMap) { geometryToZoneMap[drawable.geometry] = zone }
    }

    override fun remove(drawable: Drawable?) {
        super.remove(drawable)
        // A null drawable leaves the map unchanged, because the elvis returns before the removal
        // runs.
        synchronized(geometryToZoneMap) { geometryToZoneMap.remove(drawable?.geometry ?: return) }
    }

    override fun remove(geometry: Geometry?) {
        super.remove(geometry)
        synchronized(geometryToZoneMap) { geometryToZoneMap.remove(geometry) }
    }

    var onGestureListener: OnGestureListener? = null

    // Returns the zone whose geometry contains the given screen point, if any
    private fun containsInZone(x: Float, y: Float): Zone? {
        val pt = mMap.viewport().fromScreenPoint(x, y)
        val geomPt = GeomBuilder().point(pt.longitude, pt.latitude).toPoint()
        synchronized(tmpDrawables) {
            // Where zones overlap, the first drawable in tmpDrawables wins; a matching geometry
            // with no recorded zone yields null.
            tmpDrawables.firstOrNull { it.geometry.contains(geomPt) }?.let {
                synchronized(geometryToZoneMap) { return geometryToZoneMap[it.geometry] }
            } ?: return null
        }
    }

    override fun onGesture(g: Gesture, e: MotionEvent): Boolean {
        // Gestures outside every zone return false, so they are left unconsumed.
        val zone = containsInZone(e.x, e.y) ?: return false
        return when (g) {
            is Gesture.Tap -> onGestureListener?.onItemSingleTapUp(zone) ?: false
            is Gesture.LongPress -> onGestureListener?.onItemLongPress(zone) ?: false
            else -> false
        }
    }
}
