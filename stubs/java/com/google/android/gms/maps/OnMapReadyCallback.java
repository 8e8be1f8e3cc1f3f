// Stand-in for Google Maps (play-services-maps cannot be had for android.support and needs Google
// Play services): a map kept in memory, with no tiles drawn.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
