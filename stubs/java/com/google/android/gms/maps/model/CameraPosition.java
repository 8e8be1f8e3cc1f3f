// Stand-in for Google Maps (play-services-maps cannot be had for android.support and needs Google
// Play services): a map kept in memory, with no tiles drawn.
package com.google.android.gms.maps.model;

/**
 * Lacks Google's tilt and bearing.
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
