/*
 * Puts the shared `MapWrapper` interface in front of a ready `GoogleMap`. Calls that add shapes or
 * move the camera downcast the wrapper arguments to their Google classes and pass on the inner
 * Google object. Listener setters turn each Google event object into a fresh wrapper before
 * calling the shared callback. Each listener setter replaces any earlier listener of the same kind
 * on the map.
 */
package online.lanvavex.app.widgets.map.googleMapbox.google.factory

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng

import online.lanvavex.app.DataModels.Coordinates
import online.lanvavex.app.widgets.map.googleMapbox.factory.CameraUpdateWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.LatLngWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.MapWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.MarkerOptionsWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.MarkerWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.PolygonKey
import online.lanvavex.app.widgets.map.googleMapbox.factory.PolygonOptionsWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.PolylineOptionsWrapper

class GoogleMapWrapper(val map: GoogleMap) : MapWrapper {

    override fun getCameraPosition() = GoogleCameraPositionWrapper(map.cameraPosition)

    /**
     * `run` makes the result `Unit`, matching the interface signature.
     */
    override fun animateCamera(cameraUpdate: CameraUpdateWrapper) = run {
        map.animateCamera((cameraUpdate as GoogleCameraUpdateWrapper).cameraUpdate)
    }

    override fun animateCamera(cameraUpdate: CameraUpdateWrapper, durationMs: Int) = run {
        // No completion callback is passed, so nothing is told when the timed animation finishes
        // or is cancelled.
        map.animateCamera((cameraUpdate as GoogleCameraUpdateWrapper).cameraUpdate, durationMs, null)
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) =
        map.setPadding(left, top, right, bottom)

    /**
     * Google's `isMyLocationEnabled` setter throws `SecurityException` unless a location
     * permission has been granted, so callers need to check that first.
     */
    override fun enableMyLocation() = run { map.isMyLocationEnabled = true }

    override fun setOnPolygonClickListener(onPolygonClickListener: (PolygonKey) -> Unit) {
        map.setOnPolygonClickListener { it ->
            onPolygonClickListener(GooglePolygonKey(it))
        }
    }

    override fun setOnMarkerClickListener(onMarkerClickListener: (MarkerWrapper) -> Boolean) {
        // The callback's Boolean is handed back to Google: true marks the click as handled, so the
        // default behaviour of centring on the marker and opening its info window is skipped.
        map.setOnMarkerClickListener {
            onMarkerClickListener(GoogleMarkerWrapper(it))
        }
    }

    override fun setOnCameraIdleListener(onCameraIdleListener: () -> Unit) =
        map.setOnCameraIdleListener { onCameraIdleListener() }

    override fun addPolyline(polylineOptionsWrapper: PolylineOptionsWrapper): GooglePolylineWrapper =
        GooglePolylineWrapper((map.addPolyline((polylineOptionsWrapper as GooglePolylineOptionsWrapper).polylineOptions)))

    override fun addMarker(markerOptionsWrapper: MarkerOptionsWrapper): GoogleMarkerWrapper =
        GoogleMarkerWrapper(map.addMarker((markerOptionsWrapper as GoogleMarkerOptionsWrapper).markerOptions)!!)

    override fun addPolygon(polygonOptionsWrapper: PolygonOptionsWrapper): GooglePolygonWrapper {
        val polygon = map.addPolygon((polygonOptionsWrapper as GooglePolygonOptionsWrapper).polygonOptions)
            .apply {
                // Polygons are made clickable, which is required for the listener set by
                // `setOnPolygonClickListener` to receive clicks on them.
                isClickable = true
            }
        return GooglePolygonWrapper(polygon)
    }

    override fun setAllGesturesEnabled(enabled: Boolean) = map.uiSettings.run {
        setAllGesturesEnabled(enabled)
    }

    private fun LatLng.toCoordinates() = Coordinates(latitude, longitude)

    override fun setOnMapClickListener(setOnMapClickListener: (LatLngWrapper) -> Unit) =
        map.setOnMapClickListener {
            setOnMapClickListener(
                GoogleLatLngWrapper(it)
            )
        }

    override fun setMapMoveListener(listener: (Coordinates) -> Unit) {
        // Reads the camera target on every move event, so the listener gets the current centre
        // many times during one pan; it does not get zoom or bearing.
        map.setOnCameraMoveListener {
            listener(map.cameraPosition.target.toCoordinates())
        }
    }

}
