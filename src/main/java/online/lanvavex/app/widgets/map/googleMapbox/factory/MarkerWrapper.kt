/*
 * Marker placed on the map, exposing its position and a way to remove it.
 */
package online.lanvavex.app.widgets.map.googleMapbox.factory

interface MarkerWrapper {
    fun getPosition(): LatLngWrapper

    fun remove()
}
