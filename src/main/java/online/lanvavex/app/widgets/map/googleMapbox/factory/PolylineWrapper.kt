/*
 * Polyline handle returned by MapWrapper.addPolyline, exposing only remove.
 */
package online.lanvavex.app.widgets.map.googleMapbox.factory

interface PolylineWrapper {
    fun remove()
}
