/*
 * Builds Mapbox-backed versions of the shared map types from a single object, so shared map code
 * can create views, markers, shapes, clusters, icons and camera updates without using the Mapbox
 * SDK directly. Each method wraps either a Mapbox SDK object or a Mapbox wrapper class around the
 * given arguments. Arguments typed by shared interfaces are cast down to their Mapbox classes, so
 * they must have been made on the Mapbox side. Both icon methods share one IconFactory, which is
 * created lazily.
 */
package online.lanvavex.app.widgets.map.googleMapbox.mapbox.factory

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.view.ViewGroup

import com.mapbox.mapboxsdk.annotations.IconFactory
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory

import online.lanvavex.app.LanvaVexApplication
import online.lanvavex.app.DataModels.CarData
import online.lanvavex.app.widgets.map.googleMapbox.ClusterRendererWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.ClusterManagerWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.IconWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.LatLngBoundsWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.LatLngWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.MapFactory
import online.lanvavex.app.widgets.map.googleMapbox.factory.MapWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.MarkerOptionsWrapper
import online.lanvavex.app.widgets.map.googleMapbox.mapbox.MapboxClusterItem
import online.lanvavex.app.widgets.map.googleMapbox.mapbox.MapboxCustomClusterRenderer

object MapboxMapFactory : MapFactory {
    /**
     * Created on the first icon request from the application instance, so that instance must
     * already be set by then.
     */
    private val iconFactory by lazy { IconFactory.getInstance(LanvaVexApplication.instance) }

    override fun newMapViewWrapper(activity: Activity, container: ViewGroup) =
        MapboxMapViewWrapper(activity, container)

    /**
     * The zIndex and anchor arguments are accepted for the shared interface but not passed on, so
     * Mapbox markers ignore them.
     */
    override fun newMarkerOptions(
        icon: IconWrapper,
        position: LatLngWrapper,
        title: String?,
        snippet: String?,
        zIndex:Float?,
        anchor: Pair<Float, Float>?
    ) =  MapboxMarkerOptionsWrapper(
        icon, position, title, snippet
    )

    override fun newPolylineOptions(
        width: Float, color: Int, latLngs: List<LatLngWrapper>
    ) = MapboxPolylineOptionsWrapper(width, color, latLngs)

    /**
     * The zIndex argument is not passed on, so Mapbox polygons ignore it.
     */
    override fun newPolygonOptions(
        fillColor: Int,
        latLngWrappers: List<LatLngWrapper>,
        strokeColor: Int,
        strokeWidth: Float,
        zIndex: Float?,
        holes : List<List<LatLngWrapper>>
    ) = MapboxPolygonOptionsWrapper(fillColor, latLngWrappers, strokeColor, strokeWidth, holes)

    /**
     * Points are collected now. The bounds themselves are only built when a bounds update is made
     * from them.
     */
    override fun newLatLngBounds(
        latLngs: List<LatLngWrapper>
    ) = MapboxLatLngBoundsWrapper(latLngs)

    /**
     * Throws if mapWrapper is not a MapboxMapWrapper.
     */
    override fun newClusterManager(
        context: Context,
        mapWrapper: MapWrapper
    ) = MapboxClusterManagerWrapper(context, mapWrapper as MapboxMapWrapper)

    /**
     * The marker options travel with the car data inside the MapboxClusterItem.
     */
    override fun newCarClusterItemWrapper(
        carData: CarData,
        markerOptionsWrapper: MarkerOptionsWrapper
    ) = MapboxClusterItemWrapper(MapboxClusterItem(carData, markerOptionsWrapper))

    /**
     * The update is relative: it changes whatever zoom the camera has at the moment it is applied.
     */
    override fun newZoomInUpdate(): MapboxCameraUpdateWrapper {
        return MapboxCameraUpdateWrapper(CameraUpdateFactory.zoomIn())
    }

    override fun newZoomOutUpdate(): MapboxCameraUpdateWrapper {
        return MapboxCameraUpdateWrapper(CameraUpdateFactory.zoomOut())
    }

    override fun newLatLngBoundsUpdate(
        latLngBounds: LatLngBoundsWrapper,
        padding: Int
    ): MapboxCameraUpdateWrapper {
        // Calls build() on the collected points here, so any bounds error surfaces when the update
        // is created. Padding is passed through unchanged.
        return MapboxCameraUpdateWrapper(CameraUpdateFactory.newLatLngBounds((latLngBounds as MapboxLatLngBoundsWrapper).build(), padding))
    }

    override fun newLatLngZoomUpdate(
        latLngWrapper: LatLngWrapper,
        zoom: Double
    ): MapboxCameraUpdateWrapper {
        // For example, a point with zoom 14.0 gives an update that centres the camera on that
        // point at zoom 14.
        return MapboxCameraUpdateWrapper(CameraUpdateFactory.newLatLngZoom((latLngWrapper as MapboxLatLngWrapper).latLng, zoom))
    }

    override fun newZoomToUpdate(zoom: Double): MapboxCameraUpdateWrapper {
        // Unlike the zoom-in and zoom-out updates, this sets an absolute zoom level.
        return MapboxCameraUpdateWrapper(CameraUpdateFactory.zoomTo(zoom))
    }

    override fun newLatLng(latitude: Double, longitude: Double): MapboxLatLngWrapper {
        return MapboxLatLngWrapper(latitude, longitude)
    }

    override fun fromBitmap(bitmap: Bitmap): MapboxIconWrapper {
        return MapboxIconWrapper(iconFactory.fromBitmap(bitmap))
    }

    override fun fromResource(id: Int): MapboxIconWrapper {
        return MapboxIconWrapper(iconFactory.fromResource(id))
    }

    override fun newCustomClusterRenderer(
        context: Context,
        map: MapWrapper,
        clusterManager: ClusterManagerWrapper,
        clusterRendererWrapper: ClusterRendererWrapper
    ): MapboxCustomClusterRenderer {
        // Passes the shared wrappers on unchanged. No casts happen here, unlike most other
        // methods.
        return MapboxCustomClusterRenderer(context, map, clusterManager, clusterRendererWrapper)
    }

    /**
     * Returns a constant 12.0 on every read. Changing it affects every caller of radarZoom.
     */
    override val radarZoom: Double
        get() = 12.0
}
