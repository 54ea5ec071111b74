/*
 * Plugs shared rendering rules into the Google clustering library's default renderer. The library
 * calls these hooks while it draws, and each one passes library objects, wrapped, to the
 * ClusterRendererWrapper. For cluster markers, shouldRenderAsCluster and getColor, the library's
 * own default is worked out first and the wrapper can keep or replace it. The constructor needs
 * the Google implementations of the map and cluster manager wrappers.
 */
package online.lanvavex.app.widgets.map.googleMapbox.google

import android.content.Context

import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.view.DefaultClusterRenderer

import online.lanvavex.app.widgets.map.googleMapbox.ClusterRendererWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.ClusterManagerWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.CustomClusterRenderer
import online.lanvavex.app.widgets.map.googleMapbox.factory.MapWrapper
import online.lanvavex.app.widgets.map.googleMapbox.google.factory.GoogleClusterManagerWrapper
import online.lanvavex.app.widgets.map.googleMapbox.google.factory.GoogleMapWrapper
import online.lanvavex.app.widgets.map.googleMapbox.google.factory.GoogleMarkerOptionsWrapper

/**
 * Any MapWrapper or ClusterManagerWrapper that is not the Google implementation makes these
 * constructor casts throw ClassCastException.
 */
class GoogleCustomClusterRenderer(
    context: Context,
    map: MapWrapper,
    clusterManager: ClusterManagerWrapper,
    private val clusterRendererWrapper: ClusterRendererWrapper
) :
    DefaultClusterRenderer<GoogleClusterItem>(
        context,
        (map as GoogleMapWrapper).map,
        (clusterManager as GoogleClusterManagerWrapper).clusterManager
    ), CustomClusterRenderer {

    /**
     * Super is not called, so the wrapper alone decides how a single car's marker options are
     * filled in.
     */
    override fun onBeforeClusterItemRendered(
        item: GoogleClusterItem,
        markerOptions: MarkerOptions
    ) {
        clusterRendererWrapper.onBeforeClusterItemRendered(
            item.marker,
            GoogleMarkerOptionsWrapper(markerOptions)
        )
    }

    override fun onBeforeClusterRendered(
        cluster: Cluster<GoogleClusterItem>,
        markerOptions: MarkerOptions
    ) {
        // Runs before the wrapper, so anything the wrapper sets on markerOptions is applied after
        // the library's default cluster icon.
        super.onBeforeClusterRendered(cluster, markerOptions)
        // The label is the library's bucketed count: with its default buckets, 23 items fall into
        // bucket 20 and give the text "20+".
        clusterRendererWrapper.onBeforeClusterRendered(
            getClusterText(getBucket(cluster)),
            GoogleMarkerOptionsWrapper(markerOptions)
        )
    }

    override fun shouldRenderAsCluster(cluster: Cluster<GoogleClusterItem>): Boolean {
        // The library's default answer, based on cluster size, is only a suggestion that the
        // wrapper may override.
        return clusterRendererWrapper.shouldRenderAsCluster(super.shouldRenderAsCluster(cluster))
    }

    override fun getColor(clusterSize: Int): Int {
        // Gets the library's colour for this size first, then lets the wrapper adjust or replace
        // it.
        return clusterRendererWrapper.getColor(super.getColor(clusterSize))
    }

}
