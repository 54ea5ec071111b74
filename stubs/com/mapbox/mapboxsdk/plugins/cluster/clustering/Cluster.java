// Stand-in for the Mapbox cluster plugin (com.mapbox.mapboxsdk.plugins.cluster), which Maven Central does not serve: a group of nearby items.
package com.mapbox.mapboxsdk.plugins.cluster.clustering;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.Collection;

public interface Cluster<T extends ClusterItem> {
    LatLng getPosition();

    Collection<T> getItems();

    int getSize();
}
