/*
 * Inflates marker_view into itself and fills it from a MapClusterItem, measuring the distance from
 * myLocation with MapUtils.getDistance.
 */
package com.obnelio.wifi.map.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.obnelio.wifi.map.control.MapUtils;
import com.obnelio.wifi.map.model.MapClusterItem;

import java.util.Locale;

import pro.freewifi.password.R;

/**
 * A hotspot's name, address and distance from the user.
 */
public class MarkerView extends FrameLayout {

    public MarkerView(Context context, MapClusterItem item, LatLng myLocation) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.marker_view, this);
        ((TextView) findViewById(R.id.marker_name)).setText(item.name);
        ((TextView) findViewById(R.id.marker_address)).setText(item.address);
        // Under 1 km the distance is rounded to metres, otherwise shown to one decimal: 0.35 gives
        // 350 m, 1.234 gives 1.2 km, and 0.9996 rounds to 1000 m.
        double km = MapUtils.getDistance(myLocation, item.getPosition());
        ((TextView) findViewById(R.id.marker_distance)).setText(km < 1
                ? String.format(Locale.US, "%d m", Math.round(km * 1000))
                : String.format(Locale.US, "%.1f km", km));
    }
}
