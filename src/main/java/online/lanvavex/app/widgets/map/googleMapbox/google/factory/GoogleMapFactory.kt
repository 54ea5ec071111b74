/*
 * Builds the Google Maps versions of every map object the shared map layer asks for, so callers
 * work only with the wrapper interfaces and never with Google types. Each method either constructs
 * a Google wrapper class directly or fills a wrapper around a `CameraUpdateFactory` or
 * `BitmapDescriptorFactory` result. Methods that receive wrapper interfaces downcast them to their
 * Google classes, so every argument must itself have come from this factory. Passing a wrapper
 * built by another map implementation fails with a `ClassCastException`.
 */
package online.lanvavex.app.widgets.map.googleMapbox.google.factory

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.view.ViewGroup

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.BitmapDescriptorFactory

import online.lanvavex.app.DataModels.CarData
import online.lanvavex.app.widgets.map.googleMapbox.ClusterRendererWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.ClusterManagerWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.IconWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.LatLngBoundsWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.LatLngWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.MapFactory
import online.lanvavex.app.widgets.map.googleMapbox.factory.MapWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.MarkerOptionsWrapper
import online.lanvavex.app.widgets.map.googleMapbox.google.GoogleClusterItem
import online.lanvavex.app.widgets.map.googleMapbox.google.GoogleCustomClusterRenderer

object GoogleMapFactory : MapFactory {

    /**
     * Kept as a `Double` like the other zoom values in the shared interface; the Google calls
     * below narrow zooms to `Float` only when the camera update is built.
     */
    override val radarZoom = 13.0

    override fun newMapViewWrapper(activity: Activity, container: ViewGroup): GoogleMapViewWrapper =
        GoogleMapViewWrapper(activity, container)

    override fun newMarkerOptions(
        icon: IconWrapper,
        position: LatLngWrapper,
        title: String?,
        snippet: String?,
        zIndex: Float?,
        anchor: Pair<Float, Float>?
    ) = GoogleMarkerOptionsWrapper(
        icon,
        position,
        title,
        snippet,
        zIndex,
        anchor
    )

    override fun newPolylineOptions(width: Float, color: Int, latLngs: List<LatLngWrapper>) =
        GooglePolylineOptionsWrapper(
            width,
            color,
            latLngs
        )

    override fun newPolygonOptions(
        fillColor: Int,
        latLngWrappers: List<LatLngWrapper>,
        strokeColor: Int,
        strokeWidth: Float,
        zIndex: Float?,
        holes: List<List<LatLngWrapper>>
    ) = GooglePolygonOptionsWrapper(
        fillColor,
        latLngWrappers,
        strokeColor,
        strokeWidth,
        zIndex,
        holes
    )

    override fun newLatLngBounds(latLngs: List<LatLngWrapper>): GoogleLatLngBoundsWrapper =
        GoogleLatLngBoundsWrapper(latLngs)

    /**
     * The map must be a `GoogleMapWrapper`, normally the one handed out by
     * `GoogleMapViewWrapper.getMapAsync`; any other `MapWrapper` throws here.
     */
    override fun newClusterManager(context: Context, mapWrapper: MapWrapper): GoogleClusterManagerWrapper =
        GoogleClusterManagerWrapper(context, mapWrapper as GoogleMapWrapper)

    override fun newCarClusterItemWrapper(
        carData: CarData,
        markerOptionsWrapper: MarkerOptionsWrapper
    ): GoogleClusterItemWrapper {
        // Wraps the car and its marker options in a `GoogleClusterItem`, then in the wrapper type
        // that the cluster manager wrapper works with.
        return GoogleClusterItemWrapper(GoogleClusterItem(carData, markerOptionsWrapper))
    }

    /**
     * `CameraUpdateFactory.zoomIn` and `zoomOut` change the zoom by one level from wherever the
     * camera is when the update is applied.
     */
    override fun newZoomInUpdate(): GoogleCameraUpdateWrapper = GoogleCameraUpdateWrapper(CameraUpdateFactory.zoomIn())

    override fun newZoomOutUpdate(): GoogleCameraUpdateWrapper = GoogleCameraUpdateWrapper(CameraUpdateFactory.zoomOut())

    /**
     * The bounds wrapper is built only at this point, so points added to it after
     * `newLatLngBounds` and before this call are included; `padding` is passed to Google
     * unchanged, in pixels.
     */
    override fun newLatLngBoundsUpdate(
        latLngBounds: LatLngBoundsWrapper,
        padding: Int
    ): GoogleCameraUpdateWrapper =
        GoogleCameraUpdateWrapper(
            CameraUpdateFactory.newLatLngBounds(
                (latLngBounds as GoogleLatLngBoundsWrapper).build(),
                padding
            )
        )

    /**
     * The zoom is narrowed to `Float`, so a value such as 15.123456789 reaches Google as about
     * 15.123457; whole zooms such as 13.0 pass through exactly.
     */
    override fun newLatLngZoomUpdate(latLngWrapper: LatLngWrapper, zoom: Double): GoogleCameraUpdateWrapper =
        GoogleCameraUpdateWrapper(
            CameraUpdateFactory.newLatLngZoom(
                (latLngWrapper as GoogleLatLngWrapper).latLng,
                zoom.toFloat()
            )
        )

    override fun newZoomToUpdate(zoom: Double): GoogleCameraUpdateWrapper =
        GoogleCameraUpdateWrapper(CameraUpdateFactory.zoomTo(zoom.toFloat()))

    override fun newLatLng(latitude: Double, longitude: Double): GoogleLatLngWrapper =
        GoogleLatLngWrapper(latitude, longitude)

    /**
     * Both icon builders return a descriptor that can only be used once the Google Maps SDK has
     * been initialised, which the map view normally does before any icon is needed.
     */
    override fun fromBitmap(bitmap: Bitmap): GoogleIconWrapper = GoogleIconWrapper(
        BitmapDescriptorFactory.fromBitmap(bitmap)
    )

    override fun fromResource(id: Int): GoogleIconWrapper = GoogleIconWrapper(
        BitmapDescriptorFactory.fromResource(id)
    )

    override fun newCustomClusterRenderer(
        context: Context,
        map: MapWrapper,
        clusterManager: ClusterManagerWrapper,
        clusterRendererWrapper: ClusterRendererWrapper
    ): GoogleCustomClusterRenderer {
        // Passes the wrappers straight through; `GoogleCustomClusterRenderer` does any downcasting
        // it needs itself.
        return GoogleCustomClusterRenderer(context, map, clusterManager, clusterRendererWrapper)
    }

}
