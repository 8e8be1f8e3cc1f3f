// Stand-in for Google Maps (play-services-maps cannot be had for android.support and needs Google
// Play services): a map kept in memory, with no tiles drawn.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/** What a map view of VIEW_WIDTH_DP x VIEW_HEIGHT_DP shows around the camera, in Web Mercator's scale. */
public final class Projection {
    public static final int VIEW_WIDTH_DP = 360;
    public static final int VIEW_HEIGHT_DP = 640;
    private final GoogleMap map;

    Projection(GoogleMap map) {
        this.map = map;
    }

    /** Degrees of longitude per dp at the camera's zoom. */
    static double degreesPerDp(float zoom) {
        return 360.0 / (256 * Math.pow(2, zoom));
    }

    public VisibleRegion getVisibleRegion() {
        LatLng center = map.getCameraPosition().target;
        double perDp = degreesPerDp(map.getCameraPosition().zoom);
        // A fixed 360 x 640 dp view, where Google Maps uses the real view's size.
        double halfLng = perDp * VIEW_WIDTH_DP / 2;
        double halfLat = perDp * VIEW_HEIGHT_DP / 2 * Math.cos(Math.toRadians(center.latitude));
        return new VisibleRegion(new LatLngBounds(new LatLng(center.latitude - halfLat, center.longitude - halfLng),
                new LatLng(center.latitude + halfLat, center.longitude + halfLng)));
    }
}
