/*
 * Two map helpers: a check that a cluster's items all share one position, and the haversine
 * distance on a sphere of radius 6371 km.
 */
package com.obnelio.wifi.map.control;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.obnelio.wifi.map.model.MapClusterItem;

public class MapUtils {

    private static final double EARTH_RADIUS_KM = 6371.0;

    /** Whether every item of the cluster stands at one position. */
    public static boolean isPointsEqualLatLon(Cluster<MapClusterItem> cluster) {
        LatLng first = null;
        for (MapClusterItem item : cluster.getItems()) {
            if (first == null) {
                first = item.getPosition();
            } else if (!first.equals(item.getPosition())) {
                return false;
            }
        }
        // An empty or one-item cluster also counts as one position.
        return true;
    }

    /** The great-circle distance in km. */
    public static double getDistance(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // e.g. one degree of latitude apart: h = sin²(0.5°), and 2 × 6371 × asin(sin 0.5°) gives
        // about 111.2 km.
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(h));
    }
}
