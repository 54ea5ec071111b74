/*
 * Shows a Google cluster's members as shared item wrappers.
 */
package online.lanvavex.app.widgets.map.googleMapbox.google.factory

import com.google.maps.android.clustering.Cluster

import online.lanvavex.app.widgets.map.googleMapbox.factory.ClusterWrapper
import online.lanvavex.app.widgets.map.googleMapbox.google.GoogleClusterItem

class GoogleClusterWrapper(val cluster: Cluster<GoogleClusterItem>) : ClusterWrapper {
    override fun getItems(): List<GoogleClusterItemWrapper> =
        cluster.items.map { GoogleClusterItemWrapper(it) }
}
