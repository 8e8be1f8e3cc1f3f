// Stand-in for android-maps-utils clustering, 0.4.3 API (it needs the Google Maps stand-in): items
// grouped on a grid of the camera's zoom, drawn as markers on the stand-in map.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();
}
