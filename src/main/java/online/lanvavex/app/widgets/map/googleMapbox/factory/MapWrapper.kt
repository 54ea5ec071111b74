/*
 * Map surface for camera moves, markers, polygons, polylines, padding, gestures, and click, idle
 * and move listeners. The add methods return handles such as MarkerWrapper, PolygonWrapper and
 * PolylineWrapper.
 */
package online.lanvavex.app.widgets.map.googleMapbox.factory

import online.lanvavex.app.DataModels.Coordinates

interface MapWrapper {
    fun setMapMoveListener(onFinish: (Coordinates) -> Unit)
    fun animateCamera(cameraUpdate: CameraUpdateWrapper, duration: Int)
    fun animateCamera(cameraUpdate: CameraUpdateWrapper)
    fun enableMyLocation()
    fun setOnMarkerClickListener(listener: (MarkerWrapper) -> Boolean)
    fun setOnCameraIdleListener(listener: () -> Unit)
    fun getCameraPosition(): CameraPositionWrapper
    fun addMarker(markerOptions: MarkerOptionsWrapper): MarkerWrapper
    fun addPolygon(polygonOptions: PolygonOptionsWrapper): PolygonWrapper
    fun addPolyline(polylineOptions: PolylineOptionsWrapper): PolylineWrapper
    fun setPadding(left: Int, top: Int, right: Int, bottom: Int)
    fun setAllGesturesEnabled(enabled: Boolean)
    fun setOnMapClickListener(listener: (LatLngWrapper) -> Unit)
    /**
     * Reports the PolygonKey of the clicked polygon, which can be compared with PolygonWrapper.key
     * from addPolygon.
     */
    fun setOnPolygonClickListener(listener: (PolygonKey) -> Unit)
}
