/*
 * Exposes a Mapbox cluster through the shared cluster interface.
 */
package online.lanvavex.app.widgets.map.googleMapbox.mapbox.factory

import com.mapbox.mapboxsdk.plugins.cluster.clustering.Cluster

import online.lanvavex.app.widgets.map.googleMapbox.factory.ClusterWrapper
import online.lanvavex.app.widgets.map.googleMapbox.mapbox.MapboxClusterItem

class MapboxClusterWrapper(val cluster: Cluster<MapboxClusterItem>) : ClusterWrapper {
    /**
     * Builds a new list of item wrappers on each call, keeping the plugin's iteration order.
     */
    override fun getItems() = cluster.items.map { MapboxClusterItemWrapper(it) }
}
