// Stand-in for the Mapbox cluster plugin (com.mapbox.mapboxsdk.plugins.cluster), which Maven Central does not serve: draws clusters and items as markers.
package com.mapbox.mapboxsdk.plugins.cluster.clustering.view;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.plugins.cluster.clustering.Cluster;
import com.mapbox.mapboxsdk.plugins.cluster.clustering.ClusterItem;
import com.mapbox.mapboxsdk.plugins.cluster.clustering.ClusterManagerPlugin;

import java.util.Set;

public interface ClusterRenderer<T extends ClusterItem> {
    /** Replaces the drawn markers by the given clusters. */
    void onClustersChanged(Set<? extends Cluster<T>> clusters);

    void setOnClusterClickListener(ClusterManagerPlugin.OnClusterClickListener<T> listener);

    void setOnClusterItemClickListener(ClusterManagerPlugin.OnClusterItemClickListener<T> listener);

    /** Passes a marker click to the cluster or item drawn by that marker; true when consumed. */
    boolean onMarkerClick(Marker marker);

    /** Called when the renderer is attached to a manager. */
    void onAdd();

    /** Called when the renderer is detached; removes its markers. */
    void onRemove();
}
