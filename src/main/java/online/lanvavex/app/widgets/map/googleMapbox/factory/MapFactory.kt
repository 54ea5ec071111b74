/*
 * Creates the map objects behind the wrapper interfaces: views, positions, bounds, camera updates,
 * icons, marker, polyline and polygon options, and the clustering parts. Output of one method
 * feeds another. For example, newLatLngBounds output goes into newLatLngBoundsUpdate, and
 * fromBitmap output becomes a marker icon.
 */
package online.lanvavex.app.widgets.map.googleMapbox.factory

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.view.ViewGroup

import online.lanvavex.app.DataModels.CarData
import online.lanvavex.app.widgets.map.googleMapbox.ClusterRendererWrapper

interface MapFactory {
    fun newMapViewWrapper(activity: Activity, container: ViewGroup): MapViewWrapper
    fun newLatLng(lat: Double, lng: Double): LatLngWrapper
    fun newLatLngBounds(points: List<LatLngWrapper>): LatLngBoundsWrapper
    fun newLatLngBoundsUpdate(bounds: LatLngBoundsWrapper, padding: Int): CameraUpdateWrapper
    fun newZoomInUpdate(): CameraUpdateWrapper

    fun newZoomOutUpdate(): CameraUpdateWrapper
    fun newZoomToUpdate(zoom: Double): CameraUpdateWrapper
    val radarZoom: Double
    fun newLatLngZoomUpdate(latLng: LatLngWrapper, zoom: Double): CameraUpdateWrapper
    /**
     * Only icon and latLng are required; title, snippet, zIndex and anchor default to null.
     */
    fun newMarkerOptions(
        icon: IconWrapper,
        latLng: LatLngWrapper,
        title: String? = null,
        snippet: String? = null,
        zIndex: Float? = null,
        anchor: Pair<Float, Float>? = null,
    ): MarkerOptionsWrapper
    fun fromResource(resource: Int): IconWrapper
    fun fromBitmap(bitmap: Bitmap): IconWrapper
    fun newClusterManager(context: Context, map: MapWrapper): ClusterManagerWrapper
    /**
     * ClusterRendererWrapper calls this from its constructor and passes itself before its init
     * block has run.
     */
    fun newCustomClusterRenderer(context: Context, map: MapWrapper, clusterManager: ClusterManagerWrapper, clusterRenderer: ClusterRendererWrapper): CustomClusterRenderer
    fun newCarClusterItemWrapper(carData: CarData, markerOptions: MarkerOptionsWrapper): ClusterItemWrapper
    fun newPolylineOptions(width: Float, color: Int, points: List<LatLngWrapper>): PolylineOptionsWrapper
    /**
     * holes defaults to an empty list, which gives a polygon with no cut-outs; zIndex defaults to
     * null.
     */
    fun newPolygonOptions(
        color: Int,
        points: List<LatLngWrapper>,
        strokeColor: Int,
        strokeWidth: Float,
        zIndex: Float? = null,
        holes: List<List<LatLngWrapper>> = emptyList()
    ): PolygonOptionsWrapper
}
