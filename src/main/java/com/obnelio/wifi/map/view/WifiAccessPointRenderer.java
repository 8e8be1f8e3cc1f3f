/*
 * Keeps DefaultClusterRenderer's own drawing and only sets each marker's title before the marker
 * is made, so tapping it shows that title in its info window.
 */
package com.obnelio.wifi.map.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.obnelio.wifi.map.model.MapClusterItem;

/**
 * Marks each hotspot with its name, and each cluster with its number of hotspots.
 */
public class WifiAccessPointRenderer extends DefaultClusterRenderer<MapClusterItem> {

    public WifiAccessPointRenderer(Context context, GoogleMap map, ClusterManager<MapClusterItem> clusterManager) {
        super(context, map, clusterManager);
    }

    @Override
    protected void onBeforeClusterItemRendered(MapClusterItem item, MarkerOptions markerOptions) {
        // A single hotspot's marker is titled with its name.
        markerOptions.title(item.name);
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<MapClusterItem> cluster, MarkerOptions markerOptions) {
        // e.g. a cluster of 12 hotspots is titled 12.
        markerOptions.title(String.valueOf(cluster.getSize()));
    }
}
