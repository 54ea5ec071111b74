/*
 * Holds a Mapbox CameraUpdate behind the shared interface. Mapbox-side code reads cameraUpdate
 * directly.
 */
package online.lanvavex.app.widgets.map.googleMapbox.mapbox.factory

import com.mapbox.mapboxsdk.camera.CameraUpdate

import online.lanvavex.app.widgets.map.googleMapbox.factory.CameraUpdateWrapper

class MapboxCameraUpdateWrapper(val cameraUpdate: CameraUpdate): CameraUpdateWrapper {

}
