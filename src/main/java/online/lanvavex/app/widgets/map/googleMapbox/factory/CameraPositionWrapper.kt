/*
 * Read-only camera state: the target point as LatLngWrapper and the zoom as a Double.
 */
package online.lanvavex.app.widgets.map.googleMapbox.factory

interface CameraPositionWrapper {
    val target: LatLngWrapper
    val zoom: Double
}
