// Stand-in for the Mapbox cluster plugin (com.mapbox.mapboxsdk.plugins.cluster), which Maven Central does not serve: groups items by screen distance at the camera zoom and hands the clusters to a renderer.
package com.mapbox.mapboxsdk.plugins.cluster.clustering;

import android.content.Context;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.plugins.cluster.clustering.view.ClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClusterManagerPlugin<T extends ClusterItem> implements MapboxMap.OnCameraIdleListener, MapboxMap.OnMarkerClickListener {

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    /** Items closer than this many screen units (256 per world tile at zoom 0) share a cluster. */
    private static final int MAX_DISTANCE_AT_ZOOM = 100;
    private static final double MAX_MERCATOR_LATITUDE = 85.05112878;

    private final MapboxMap map;
    private final List<T> items = new ArrayList<>();
    private ClusterRenderer<T> renderer;
    private OnClusterClickListener<T> onClusterClickListener;
    private OnClusterItemClickListener<T> onClusterItemClickListener;
    private CameraPosition previousCameraPosition;

    /**
     * The context goes unused and no renderer is made here, so cluster() draws nothing until
     * setRenderer is called; the Mapbox plugin builds a default renderer in its constructor.
     */
    public ClusterManagerPlugin(Context context, MapboxMap map) {
        this.map = map;
    }

    public void setRenderer(ClusterRenderer<T> renderer) {
        if (this.renderer != null) {
            this.renderer.setOnClusterClickListener(null);
            this.renderer.setOnClusterItemClickListener(null);
            this.renderer.onRemove();
        }
        this.renderer = renderer;
        renderer.setOnClusterClickListener(onClusterClickListener);
        renderer.setOnClusterItemClickListener(onClusterItemClickListener);
        renderer.onAdd();
        cluster();
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        onClusterClickListener = listener;
        if (renderer != null) {
            renderer.setOnClusterClickListener(listener);
        }
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        onClusterItemClickListener = listener;
        if (renderer != null) {
            renderer.setOnClusterItemClickListener(listener);
        }
    }

    public void clearItems() {
        items.clear();
    }

    public void addItems(Collection<T> newItems) {
        items.addAll(newItems);
    }

    /** Regroups the items for the current zoom and redraws them. */
    public void cluster() {
        if (renderer == null) {
            return;
        }
        CameraPosition position = map.getCameraPosition();
        double zoom = position != null ? position.zoom : 0;
        // Grouping and drawing happen right away on the calling thread here, whereas the Mapbox
        // plugin clusters in a background task and draws when that task ends.
        renderer.onClustersChanged(getClusters(zoom));
    }

    @Override
    public void onCameraIdle() {
        CameraPosition position = map.getCameraPosition();
        // Panning alone keeps the grouping; only a zoom change regroups.
        if (previousCameraPosition != null && position != null && previousCameraPosition.zoom == position.zoom) {
            return;
        }
        previousCameraPosition = position;
        cluster();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return renderer != null && renderer.onMarkerClick(marker);
    }

    /**
     * Non-hierarchical distance clustering: each item not yet taken opens a cluster of the items
     * within the zoom's span around it; an item already taken moves only to a closer cluster.
     */
    private Set<Cluster<T>> getClusters(double zoom) {
        int discreteZoom = (int) zoom;
        double zoomSpecificSpan = MAX_DISTANCE_AT_ZOOM / Math.pow(2, discreteZoom) / 256;

        List<double[]> points = new ArrayList<>(items.size());
        for (T item : items) {
            points.add(toPoint(item.getPosition()));
        }

        Set<Integer> visited = new HashSet<>();
        Set<Cluster<T>> results = new LinkedHashSet<>();
        Map<Integer, Double> distanceToCluster = new HashMap<>();
        Map<Integer, StaticCluster<T>> itemToCluster = new HashMap<>();

        for (int candidate = 0; candidate < items.size(); candidate++) {
            if (visited.contains(candidate)) {
                continue;
            }
            double[] center = points.get(candidate);
            List<Integer> clusterItems = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                double[] point = points.get(i);
                if (Math.abs(point[0] - center[0]) <= zoomSpecificSpan / 2
                        && Math.abs(point[1] - center[1]) <= zoomSpecificSpan / 2) {
                    clusterItems.add(i);
                }
            }
            if (clusterItems.size() == 1) {
                StaticCluster<T> single = new StaticCluster<>(items.get(candidate).getPosition());
                single.add(items.get(candidate));
                results.add(single);
                visited.add(candidate);
                distanceToCluster.put(candidate, 0d);
                itemToCluster.put(candidate, single);
                continue;
            }
            StaticCluster<T> cluster = new StaticCluster<>(items.get(candidate).getPosition());
            results.add(cluster);
            for (int index : clusterItems) {
                Double existingDistance = distanceToCluster.get(index);
                double[] point = points.get(index);
                double dx = point[0] - center[0];
                double dy = point[1] - center[1];
                double distance = dx * dx + dy * dy;
                if (existingDistance != null) {
                    if (existingDistance < distance) {
                        continue;
                    }
                    itemToCluster.get(index).remove(items.get(index));
                }
                distanceToCluster.put(index, distance);
                cluster.add(items.get(index));
                itemToCluster.put(index, cluster);
            }
            visited.addAll(clusterItems);
        }
        // A cluster emptied by closer ones is not drawn.
        Set<Cluster<T>> nonEmpty = new LinkedHashSet<>();
        for (Cluster<T> cluster : results) {
            if (cluster.getSize() > 0) {
                nonEmpty.add(cluster);
            }
        }
        return nonEmpty;
    }

    /** Spherical Mercator projection onto a world of width 1 (latitude clamped to the Mercator range). */
    private static double[] toPoint(LatLng latLng) {
        double x = latLng.getLongitude() / 360 + .5;
        double latitude = Math.max(-MAX_MERCATOR_LATITUDE, Math.min(MAX_MERCATOR_LATITUDE, latLng.getLatitude()));
        double siny = Math.sin(Math.toRadians(latitude));
        double y = 0.5 * Math.log((1 + siny) / (1 - siny)) / -(2 * Math.PI) + .5;
        return new double[]{x, y};
    }

    private static class StaticCluster<T extends ClusterItem> implements Cluster<T> {
        private final LatLng center;
        private final List<T> clusterItems = new ArrayList<>();

        StaticCluster(LatLng center) {
            this.center = center;
        }

        void add(T item) {
            clusterItems.add(item);
        }

        void remove(T item) {
            clusterItems.remove(item);
        }

        @Override
        public LatLng getPosition() {
            return center;
        }

        @Override
        public Collection<T> getItems() {
            return Collections.unmodifiableList(clusterItems);
        }

        @Override
        public int getSize() {
            return clusterItems.size();
        }
    }
}
