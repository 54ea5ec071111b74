/*
 * Forwards the shared cluster-manager calls to a Mapbox ClusterManagerPlugin built on the wrapped
 * map. Wrapper arguments are cast down to their Mapbox classes, so any marker, item or renderer
 * passed in must come from the Mapbox side. Plugin callbacks are wrapped back into shared types
 * before they reach the caller's listeners.
 */
package online.lanvavex.app.widgets.map.googleMapbox.mapbox.factory

import android.content.Context

import com.mapbox.mapboxsdk.plugins.cluster.clustering.ClusterManagerPlugin

import online.lanvavex.app.widgets.map.googleMapbox.ClusterRendererWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.ClusterItemWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.ClusterManagerWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.ClusterWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.MarkerWrapper
import online.lanvavex.app.widgets.map.googleMapbox.mapbox.MapboxClusterItem
import online.lanvavex.app.widgets.map.googleMapbox.mapbox.MapboxCustomClusterRenderer

class MapboxClusterManagerWrapper(context: Context, mapWrapper: MapboxMapWrapper) : ClusterManagerWrapper{
    val clusterManager = ClusterManagerPlugin<MapboxClusterItem>(context, mapWrapper.map)

    override fun onMarkerClick(markerWrapper: MarkerWrapper) {
        // Throws if the marker is not a MapboxMarkerWrapper.
        clusterManager.onMarkerClick((markerWrapper as MapboxMarkerWrapper).marker)
    }

    override fun setOnClusterItemClickListener(onClusterItemClickListener: ((ClusterItemWrapper) -> Boolean)?) {
        clusterManager.setOnClusterItemClickListener {
            // With a null listener, every item click returns false. Each click gets a newly
            // created item wrapper.
            onClusterItemClickListener?.invoke(MapboxClusterItemWrapper(it)) ?: false
        }
    }

    override fun onCameraIdle() {
        clusterManager.onCameraIdle()
    }

    override fun setRenderer(clusterRendererWrapper: ClusterRendererWrapper?) {
        // A null wrapper, or a renderer of another class, fails this cast and throws.
        clusterManager.setRenderer(clusterRendererWrapper?.customClusterRenderer as MapboxCustomClusterRenderer)
    }

    override fun setOnClusterClickListener(onClusterClickListener: ((ClusterWrapper) -> Boolean)?) {
        clusterManager.setOnClusterClickListener {
            // Same null handling as the item listener: with no listener every cluster click
            // returns false, and each click gets a new cluster wrapper.
            onClusterClickListener?.invoke(MapboxClusterWrapper(it)) ?: false
        }
    }

    override fun clearItems() {
        clusterManager.clearItems()
    }

    override fun addItems(clusterItems: List<ClusterItemWrapper>) {
        // Every element must be a MapboxClusterItemWrapper, or the cast throws. The plugin
        // receives the unwrapped MapboxClusterItem objects.
        clusterManager.addItems(clusterItems.map {
            (it as MapboxClusterItemWrapper).mapboxClusterItem
        })
    }

    override fun cluster() {
        clusterManager.cluster()
    }
}
