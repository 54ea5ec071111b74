// Stand-in for the Mapbox cluster plugin's DefaultClusterRenderer, which Maven Central does not serve; it sits in this package because MapboxCustomClusterRenderer uses it without an import.
package online.lanvavex.app.widgets.map.googleMapbox.mapbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.SparseArray;

import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.plugins.cluster.clustering.Cluster;
import com.mapbox.mapboxsdk.plugins.cluster.clustering.ClusterItem;
import com.mapbox.mapboxsdk.plugins.cluster.clustering.ClusterManagerPlugin;
import com.mapbox.mapboxsdk.plugins.cluster.clustering.view.ClusterRenderer;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Draws each cluster bigger than the minimum size as one numbered circle marker and every other
 * item as its own marker.
 */
public class DefaultClusterRenderer<T extends ClusterItem> implements ClusterRenderer<T> {
    private static final int[] BUCKETS = {10, 20, 50, 100, 200, 500, 1000};
    private static final int MIN_CLUSTER_SIZE = 4;

    private final Context context;
    private final MapboxMap map;
    private final float density;
    private final SparseArray<Icon> icons = new SparseArray<>();
    private final Map<Marker, T> markerToItem = new HashMap<>();
    private final Map<Marker, Cluster<T>> markerToCluster = new HashMap<>();
    private ClusterManagerPlugin.OnClusterClickListener<T> clickListener;
    private ClusterManagerPlugin.OnClusterItemClickListener<T> itemClickListener;

    /**
     * The cluster manager argument is ignored here, whereas the library keeps it and adds its
     * markers through the manager's marker collections.
     */
    public DefaultClusterRenderer(Context context, MapboxMap map, ClusterManagerPlugin<T> clusterManager) {
        this.context = context;
        this.map = map;
        this.density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Nothing is hooked up here, whereas the library's onAdd sets the click listeners on the
     * manager's marker collections. In this stub the listeners are reached only when onMarkerClick
     * is called.
     */
    @Override
    public void onAdd() {
    }

    @Override
    public void onRemove() {
        removeMarkers();
    }

    @Override
    public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
        // Each change removes every marker and adds the new ones at once on the calling thread.
        // The library instead renders on a background thread, reuses markers that stay and
        // animates them when the zoom changes.
        removeMarkers();
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                MarkerOptions markerOptions = new MarkerOptions().position(cluster.getPosition());
                onBeforeClusterRendered(cluster, markerOptions);
                Marker marker = map.addMarker(markerOptions);
                markerToCluster.put(marker, cluster);
                onClusterRendered(cluster, marker);
            } else {
                for (T item : cluster.getItems()) {
                    MarkerOptions markerOptions = new MarkerOptions().position(item.getPosition());
                    if (item.getTitle() != null) {
                        markerOptions.title(item.getTitle());
                    }
                    if (item.getSnippet() != null) {
                        markerOptions.snippet(item.getSnippet());
                    }
                    onBeforeClusterItemRendered(item, markerOptions);
                    Marker marker = map.addMarker(markerOptions);
                    markerToItem.put(marker, item);
                    onClusterItemRendered(item, marker);
                }
            }
        }
    }

    @Override
    public void setOnClusterClickListener(ClusterManagerPlugin.OnClusterClickListener<T> listener) {
        clickListener = listener;
    }

    @Override
    public void setOnClusterItemClickListener(ClusterManagerPlugin.OnClusterItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = markerToCluster.get(marker);
        if (cluster != null) {
            return clickListener != null && clickListener.onClusterClick(cluster);
        }
        T item = markerToItem.get(marker);
        if (item != null) {
            return itemClickListener != null && itemClickListener.onClusterItemClick(item);
        }
        return false;
    }

    /** Clusters of more than MIN_CLUSTER_SIZE items are drawn as one marker. */
    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() > MIN_CLUSTER_SIZE;
    }

    /** The cluster size rounded down to its bucket: exact below 10, then 10, 20, 50 ... 1000. */
    protected int getBucket(Cluster<T> cluster) {
        int size = cluster.getSize();
        if (size <= BUCKETS[0]) {
            return size;
        }
        for (int i = 0; i < BUCKETS.length - 1; i++) {
            if (size < BUCKETS[i + 1]) {
                return BUCKETS[i];
            }
        }
        return BUCKETS[BUCKETS.length - 1];
    }

    protected String getClusterText(int bucket) {
        if (bucket < BUCKETS[0]) {
            return String.valueOf(bucket);
        }
        return bucket + "+";
    }

    /** Hue from blue (small) to red (300 and more). */
    protected int getColor(int clusterSize) {
        final float hueRange = 220;
        final float sizeRange = 300;
        final float size = Math.min(clusterSize, sizeRange);
        final float hue = (sizeRange - size) * (sizeRange - size) / (sizeRange * sizeRange) * hueRange;
        return Color.HSVToColor(new float[]{hue, 1f, .6f});
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    /** Sets the cluster icon: a circle in the bucket's colour with the bucket's text. */
    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
        int bucket = getBucket(cluster);
        Icon icon = icons.get(bucket);
        if (icon == null) {
            icon = IconFactory.getInstance(context).fromBitmap(makeClusterBitmap(getClusterText(bucket), getColor(bucket)));
            icons.put(bucket, icon);
        }
        markerOptions.icon(icon);
    }

    protected void onClusterItemRendered(T clusterItem, Marker marker) {
    }

    protected void onClusterRendered(Cluster<T> cluster, Marker marker) {
    }

    private Bitmap makeClusterBitmap(String text, int color) {
        int size = (int) (40 * density);
        float outline = 3 * density;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0x80ffffff);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(color);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f - outline, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(14 * density);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        float baseline = size / 2f - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(text, size / 2f, baseline, paint);
        return bitmap;
    }

    private void removeMarkers() {
        for (Marker marker : markerToCluster.keySet()) {
            map.removeMarker(marker);
        }
        for (Marker marker : markerToItem.keySet()) {
            map.removeMarker(marker);
        }
        markerToCluster.clear();
        markerToItem.clear();
    }
}
