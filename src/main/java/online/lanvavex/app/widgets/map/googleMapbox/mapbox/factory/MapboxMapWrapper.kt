/*
 * Adapts a MapboxMap to the MapWrapper interface used by shared map code. Each wrapper argument is
 * cast to its Mapbox counterpart to reach the SDK object, and results are wrapped back into Mapbox
 * wrapper types. Map-click and camera-idle listeners are added on every call, so they accumulate.
 * The camera-move listener is swapped out through the stored previous one. Instances come from
 * MapboxMapViewWrapper once the style has loaded.
 */
package online.lanvavex.app.widgets.map.googleMapbox.mapbox.factory

import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap

import online.lanvavex.app.DataModels.Coordinates
import online.lanvavex.app.widgets.map.googleMapbox.factory.CameraUpdateWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.LatLngWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.MapWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.MarkerOptionsWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.MarkerWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.PolygonKey
import online.lanvavex.app.widgets.map.googleMapbox.factory.PolygonOptionsWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.PolylineOptionsWrapper

class MapboxMapWrapper(val mapViewWrapper: MapboxMapViewWrapper, val map: MapboxMap) : MapWrapper {
  override fun getCameraPosition() = MapboxCameraPositionWrapper(map.cameraPosition)

  override fun animateCamera(cameraUpdate: CameraUpdateWrapper) {
    // The cast throws ClassCastException for any CameraUpdateWrapper not built by the Mapbox
    // classes.
    map.animateCamera((cameraUpdate as MapboxCameraUpdateWrapper).cameraUpdate)
  }

  override fun animateCamera(cameraUpdate: CameraUpdateWrapper, duration: Int) {
      // The duration is passed straight to the SDK. The null callback means nothing is notified
      // when the animation ends or is cancelled.
      map.animateCamera((cameraUpdate as MapboxCameraUpdateWrapper).cameraUpdate, duration, null)
  }

  override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
    map.setPadding(left, top, right, bottom)
  }

  override fun enableMyLocation() {
        map.locationComponent.isLocationComponentEnabled = true
  }

  override fun setOnMapClickListener(setOnMapClickListener: (latLng: LatLngWrapper) -> Unit) {
      // Returning false leaves the click unconsumed, so other map-click listeners still receive
      // it.
      map.addOnMapClickListener { setOnMapClickListener(MapboxLatLngWrapper(it)); false }
  }

  override fun setOnPolygonClickListener(onPolygonClickListener: (key: PolygonKey) -> Unit) {
      map.setOnPolygonClickListener { onPolygonClickListener(MapboxPolygonKey(it)) }
  }

  override fun setOnMarkerClickListener(onMarkerClickListener: (marker: MarkerWrapper) -> Boolean) {
      // The caller's Boolean result is passed back to the SDK. A new wrapper is made per click,
      // but data-class equality on the marker lets it match stored wrappers.
      map.setOnMarkerClickListener { onMarkerClickListener(MapboxMarkerWrapper(it)) }
  }

  override fun setOnCameraIdleListener(onCameraIdleListener: () -> Unit) {
      map.addOnCameraIdleListener { onCameraIdleListener() }
  }

  override fun addPolyline(polylineOptionsWrapper: PolylineOptionsWrapper) =
      MapboxPolylineWrapper(map.addPolyline((polylineOptionsWrapper as MapboxPolylineOptionsWrapper).polylineOptions))

  override fun addMarker(markerOptionsWrapper: MarkerOptionsWrapper) =
      MapboxMarkerWrapper(map.addMarker((markerOptionsWrapper as MapboxMarkerOptionsWrapper).markerOptions))
    

  override fun addPolygon(polygonOptionsWrapper: PolygonOptionsWrapper): MapboxPolygonWrapper {
        // The fill and its outline polylines come from the same options object. After the first
        // cast, the smart cast lets polylineOptions be read without casting again.
        return MapboxPolygonWrapper(map.addPolygon((polygonOptionsWrapper as MapboxPolygonOptionsWrapper).polygonOptions), map.addPolylines(polygonOptionsWrapper.polylineOptions))
  }

  override fun setAllGesturesEnabled(enabled: Boolean) {
      map.uiSettings.setAllGesturesEnabled(enabled)
  }

    private fun LatLng.toCoordinates(): Coordinates =
        Coordinates(latitude, longitude)
  /**
   * Holds the last move listener so the next setMapMoveListener call can remove it; null before
   * the first call.
   */
  private var previous: MapboxMap.OnCameraMoveListener? = null
  override fun setMapMoveListener(listener: (CenterCoordinates: Coordinates) -> Unit) {
      // Removing before adding keeps at most one move listener registered. After two calls, only
      // the second listener fires.
      previous?.let { map.removeOnCameraMoveListener(it) }
      val moveListener = MapboxMap.OnCameraMoveListener {
          // The camera target is read on each move event, so the listener gets the current centre
          // throughout the movement.
          listener.invoke(map.cameraPosition.target.toCoordinates())
      }
      previous = moveListener
      map.addOnCameraMoveListener(moveListener)
  }
}
