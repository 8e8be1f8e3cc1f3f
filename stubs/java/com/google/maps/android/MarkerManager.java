// Stand-in for android-maps-utils clustering, 0.4.3 API (it needs the Google Maps stand-in): items
// grouped on a grid of the camera's zoom, drawn as markers on the stand-in map.
package com.google.maps.android;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MarkerManager {

    /** A group of markers on the map. */
    public static class Collection {
        /**
         * Google's is an inner class made by newCollection().
         */
        public Collection() {
        }

        private final List<Marker> markers = new ArrayList<>();

        public java.util.Collection<Marker> getMarkers() {
            return Collections.unmodifiableList(markers);
        }

        public void add(Marker marker) {
            markers.add(marker);
        }

        public void clear() {
            for (Marker marker : markers) {
                marker.remove();
            }
            markers.clear();
        }
    }
}
