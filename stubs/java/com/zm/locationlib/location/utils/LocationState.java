// Stand-in for the location library com.zm.locationlib (not served): whether location services are
// on, from LocationManager.
package com.zm.locationlib.location.utils;

import android.content.Context;
import android.location.LocationManager;

public class LocationState {

    private final LocationManager locationManager;

    private LocationState(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationState with(Context context) {
        return new LocationState(context);
    }

    public boolean locationServicesEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
