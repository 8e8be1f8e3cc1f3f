// Stand-in for android-maps-utils clustering, 0.4.3 API (it needs the Google Maps stand-in): items
// grouped on a grid of the camera's zoom, drawn as markers on the stand-in map.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Items are grouped only when cluster() runs, on the calling thread, by grid cells about 100 dp
 * wide at the current zoom. The android-maps-utils ClusterManager instead clusters in a background
 * task and, by default, groups items by distance.
 */
public class ClusterManager<T extends ClusterItem>
        implements GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterInfoWindowClickListener<T extends ClusterItem> {
        void onClusterInfoWindowClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> {
        void onClusterItemInfoWindowClick(T item);
    }

    /** Side of a grid cell, in dp of the map. */
    private static final int CELL_DP = 100;
    private final GoogleMap map;
    private final List<T> items = new ArrayList<>();
    private final MarkerManager.Collection markers = new MarkerManager.Collection();
    private final MarkerManager.Collection clusterMarkers = new MarkerManager.Collection();
    private DefaultClusterRenderer<T> renderer;
    private float clusteredZoom = -1;
    private OnClusterClickListener<T> clusterClickListener;
    private OnClusterInfoWindowClickListener<T> clusterInfoListener;
    private OnClusterItemClickListener<T> itemClickListener;
    private OnClusterItemInfoWindowClickListener<T> itemInfoListener;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public MarkerManager.Collection getMarkerCollection() {
        return markers;
    }

    public MarkerManager.Collection getClusterMarkerCollection() {
        return clusterMarkers;
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        clusterClickListener = listener;
    }

    public void setOnClusterInfoWindowClickListener(OnClusterInfoWindowClickListener<T> listener) {
        clusterInfoListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> listener) {
        itemInfoListener = listener;
    }

    public void addItem(T item) {
        items.add(item);
    }

    public void clearItems() {
        items.clear();
    }

    /** Groups the items by grid cell at the camera's zoom and redraws them. */
    public void cluster() {
        clusteredZoom = map.getCameraPosition().zoom;
        // The cell side is in degrees: at zoom 0 it is 360 / 256 * 100 ≈ 140.6, and each zoom step
        // halves it, so zoom 10 gives about 0.137.
        double cell = 360.0 / (256 * Math.pow(2, clusteredZoom)) * CELL_DP;
        Map<String, List<T>> cells = new LinkedHashMap<>();
        for (T item : items) {
            String key = Math.floor(item.getPosition().latitude / cell) + ":" + Math.floor(item.getPosition().longitude / cell);
            if (!cells.containsKey(key)) {
                cells.put(key, new ArrayList<T>());
            }
            cells.get(key).add(item);
        }
        List<Cluster<T>> clusters = new ArrayList<>();
        for (List<T> group : cells.values()) {
            clusters.add(new StaticCluster<>(group));
        }
        markers.clear();
        clusterMarkers.clear();
        renderer.render(clusters, markers, clusterMarkers);
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        if (position.zoom != clusteredZoom) {
            cluster();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = renderer.getCluster(marker);
        if (cluster != null) {
            return clusterClickListener != null && clusterClickListener.onClusterClick(cluster);
        }
        T item = renderer.getClusterItem(marker);
        return item != null && itemClickListener != null && itemClickListener.onClusterItemClick(item);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        Cluster<T> cluster = renderer.getCluster(marker);
        T item = renderer.getClusterItem(marker);
        if (cluster != null && clusterInfoListener != null) {
            clusterInfoListener.onClusterInfoWindowClick(cluster);
        } else if (item != null && itemInfoListener != null) {
            itemInfoListener.onClusterItemInfoWindowClick(item);
        }
    }

    /** Items of one cell, placed at their mean position. */
    static final class StaticCluster<T extends ClusterItem> implements Cluster<T> {
        private final List<T> items;

        StaticCluster(List<T> items) {
            this.items = items;
        }

        @Override
        public LatLng getPosition() {
            double lat = 0;
            double lng = 0;
            for (T item : items) {
                lat += item.getPosition().latitude;
                lng += item.getPosition().longitude;
            }
            return new LatLng(lat / items.size(), lng / items.size());
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }

        @Override
        public int getSize() {
            return items.size();
        }
    }
}
