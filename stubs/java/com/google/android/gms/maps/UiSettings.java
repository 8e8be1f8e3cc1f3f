// Stand-in for Google Maps (play-services-maps cannot be had for android.support and needs Google
// Play services): a map kept in memory, with no tiles drawn.
package com.google.android.gms.maps;

public final class UiSettings {
    /**
     * Google's UiSettings exposes getters, not public fields.
     */
    public boolean myLocationButtonEnabled = true;
    public boolean compassEnabled = true;
    public boolean scrollGesturesEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }
}
