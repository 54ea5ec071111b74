/*
 * Connects the shared cluster manager interface to the Google ClusterManager, built for the Google
 * map. Shared-type arguments are cast to their Google implementations, and library callbacks are
 * wrapped back into shared types before listeners see them. After clearItems or addItems, cluster
 * must be called for the map to show the change. onCameraIdle should be forwarded from the map's
 * camera-idle event so clusters are rebuilt for the new view.
 */
package online.lanvavex.app.widgets.map.googleMapbox.google.factory

import android.content.Context

import com.google.maps.android.clustering.ClusterManager

import online.lanvavex.app.widgets.map.googleMapbox.ClusterRendererWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.ClusterItemWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.ClusterManagerWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.ClusterWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.MarkerWrapper
import online.lanvavex.app.widgets.map.googleMapbox.google.GoogleClusterItem
import online.lanvavex.app.widgets.map.googleMapbox.google.GoogleCustomClusterRenderer

class GoogleClusterManagerWrapper(context: Context, mapWrapper: GoogleMapWrapper) : ClusterManagerWrapper {

    /**
     * Other Google classes, such as the custom renderer's constructor, read this field to reach
     * the library object.
     */
    val clusterManager: ClusterManager<GoogleClusterItem>

    init {
        clusterManager = ClusterManager<GoogleClusterItem>(context, mapWrapper.map)
    }

    override fun onMarkerClick(markerWrapper: MarkerWrapper) {
        // The marker must come from the Google implementation, or the cast throws.
        clusterManager.onMarkerClick((markerWrapper as GoogleMarkerWrapper).marker)
    }

    override fun setOnClusterItemClickListener(onClusterItemClickListener: ((ClusterItemWrapper)-> Boolean)?){
        // Each clicked item is wrapped anew. When no listener is set, false is returned, so the
        // click is not consumed.
        clusterManager.setOnClusterItemClickListener { item -> onClusterItemClickListener?.invoke(GoogleClusterItemWrapper(item)) ?: false }
    }

    override fun onCameraIdle() {
        clusterManager.onCameraIdle()
    }

    override fun setRenderer(clusterRendererWrapper: ClusterRendererWrapper?) {
        // Only a GoogleCustomClusterRenderer can be installed here.
        clusterManager.renderer = ((clusterRendererWrapper?.customClusterRenderer) as GoogleCustomClusterRenderer)
    }


    override fun setOnClusterClickListener(onClusterClickListener: ((ClusterWrapper) -> Boolean)?) {
        clusterManager.setOnClusterClickListener {
            // As with item clicks, a missing listener yields false.
            onClusterClickListener?.invoke(GoogleClusterWrapper(cluster = it)) ?: false
        }
    }



    override fun clearItems() {
        clusterManager.clearItems()
    }

    override fun addItems(clusterItems: List<ClusterItemWrapper>) {
        // Every item must be a GoogleClusterItemWrapper, or the cast throws partway through the
        // mapping.
        clusterManager.addItems(clusterItems.map { (it as GoogleClusterItemWrapper).googleClusterItem })
    }

    override fun cluster() {
        clusterManager.cluster()
    }
}
