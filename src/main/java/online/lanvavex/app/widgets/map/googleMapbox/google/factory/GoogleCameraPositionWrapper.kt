/*
 * Exposes a Google camera position through the shared camera interface, converting zoom from Float
 * to Double.
 */
package online.lanvavex.app.widgets.map.googleMapbox.google.factory

import com.google.android.gms.maps.model.CameraPosition

import online.lanvavex.app.widgets.map.googleMapbox.factory.CameraPositionWrapper

class GoogleCameraPositionWrapper(private val cameraPosition: CameraPosition) : CameraPositionWrapper {
    override val zoom: Double
        get() = cameraPosition.zoom.toDouble()
    override val target: GoogleLatLngWrapper
        get() = GoogleLatLngWrapper(cameraPosition.target)
}
