/*
 * Exposes a Mapbox camera position through the shared camera-position interface.
 */
package online.lanvavex.app.widgets.map.googleMapbox.mapbox.factory

import com.mapbox.mapboxsdk.camera.CameraPosition

import online.lanvavex.app.widgets.map.googleMapbox.factory.CameraPositionWrapper

class MapboxCameraPositionWrapper(private val cameraPosition: CameraPosition) : CameraPositionWrapper {
    override val zoom get() = cameraPosition.zoom

    /**
     * Each read wraps the target in a new MapboxLatLngWrapper.
     */
    override val target get() = MapboxLatLngWrapper(cameraPosition.target)
}
