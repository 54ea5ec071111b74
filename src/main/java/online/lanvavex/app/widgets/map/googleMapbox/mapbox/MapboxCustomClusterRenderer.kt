/*
 * Bridges the Mapbox clustering plugin's rendering hooks to a platform-neutral
 * ClusterRendererWrapper. The constructor unwraps the shared map and cluster manager into their
 * Mapbox types for DefaultClusterRenderer. Each override then either wraps Mapbox MarkerOptions in
 * a MapboxMarkerOptionsWrapper before handing them on, or passes the base class's result to the
 * wrapper, which returns the value actually used.
 */
package online.lanvavex.app.widgets.map.googleMapbox.mapbox

import android.content.Context
import com.mapbox.mapboxsdk.annotations.MarkerOptions
import com.mapbox.mapboxsdk.plugins.cluster.clustering.Cluster
import online.lanvavex.app.widgets.map.googleMapbox.ClusterRendererWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.ClusterManagerWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.CustomClusterRenderer
import online.lanvavex.app.widgets.map.googleMapbox.factory.MapWrapper
import online.lanvavex.app.widgets.map.googleMapbox.mapbox.factory.MapboxClusterManagerWrapper
import online.lanvavex.app.widgets.map.googleMapbox.mapbox.factory.MapboxMapWrapper
import online.lanvavex.app.widgets.map.googleMapbox.mapbox.factory.MapboxMarkerOptionsWrapper

/**
 * map and clusterManager must be the Mapbox implementations; other wrappers make the casts throw
 * ClassCastException.
 */
class MapboxCustomClusterRenderer(
    context: Context,
    map: MapWrapper,
    clusterManager: ClusterManagerWrapper,
    private val clusterRendererWrapper: ClusterRendererWrapper
) : DefaultClusterRenderer<MapboxClusterItem>(
    context,
    (map as MapboxMapWrapper).map,
    (clusterManager as MapboxClusterManagerWrapper).clusterManager
), CustomClusterRenderer {

    /**
     * Single items hand the wrapper their stored marker options alongside the options being built.
     */
    override fun onBeforeClusterItemRendered(item: MapboxClusterItem, markerOptions: MarkerOptions) =
        clusterRendererWrapper.onBeforeClusterItemRendered(item.marker, MapboxMarkerOptionsWrapper(markerOptions))

    override fun onBeforeClusterRendered(cluster: Cluster<MapboxClusterItem>, markerOptions: MarkerOptions) {
        // The base implementation runs first; the wrapper then gets the getClusterText result for
        // this cluster's bucket.
        super.onBeforeClusterRendered(cluster, markerOptions)
        val textCluster = getClusterText(getBucket(cluster))
        clusterRendererWrapper.onBeforeClusterRendered(textCluster, MapboxMarkerOptionsWrapper(markerOptions))
    }

    /**
     * The base decision is passed as input, so the wrapper can keep or replace it.
     */
    override fun shouldRenderAsCluster(cluster: Cluster<MapboxClusterItem>) =
        clusterRendererWrapper.shouldRenderAsCluster(super.shouldRenderAsCluster(cluster))

    /**
     * The base color is passed through the wrapper in the same way.
     */
    override fun getColor(clusterSize: Int) =
        clusterRendererWrapper.getColor(super.getColor(clusterSize))
}
