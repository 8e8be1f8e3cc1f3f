// Stand-in for android-maps-utils clustering, 0.4.3 API (it needs the Google Maps stand-in): items
// grouped on a grid of the camera's zoom, drawn as markers on the stand-in map.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Draws a cluster of more than MIN_CLUSTER_SIZE items as one marker, and other items one marker each. */
public class DefaultClusterRenderer<T extends ClusterItem> {

    private static final int MIN_CLUSTER_SIZE = 3;
    private final GoogleMap map;
    private final Map<Marker, Cluster<T>> clusters = new HashMap<>();
    private final Map<Marker, T> items = new HashMap<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.map = map;
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    /**
     * Empty here; the library's default sets an icon showing the cluster's size.
     */
    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
    }

    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() > MIN_CLUSTER_SIZE;
    }

    /** The cluster a cluster marker stands for; null for another marker. */
    public Cluster<T> getCluster(Marker marker) {
        return clusters.get(marker);
    }

    /** The item an item marker stands for; null for another marker. */
    public T getClusterItem(Marker marker) {
        return items.get(marker);
    }

    public void render(List<Cluster<T>> all, MarkerManager.Collection itemMarkers, MarkerManager.Collection clusterMarkers) {
        // Adds every marker at once, where the library draws through onClustersChanged with
        // animation.
        clusters.clear();
        items.clear();
        for (Cluster<T> cluster : all) {
            if (shouldRenderAsCluster(cluster)) {
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                onBeforeClusterRendered(cluster, options);
                Marker marker = map.addMarker(options);
                clusters.put(marker, cluster);
                clusterMarkers.add(marker);
            } else {
                for (T item : cluster.getItems()) {
                    MarkerOptions options = new MarkerOptions().position(item.getPosition());
                    onBeforeClusterItemRendered(item, options);
                    Marker marker = map.addMarker(options);
                    items.put(marker, item);
                    itemMarkers.add(marker);
                }
            }
        }
    }
}
