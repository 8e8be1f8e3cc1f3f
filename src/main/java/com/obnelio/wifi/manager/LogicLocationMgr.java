package com.obnelio.wifi.manager;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.obnelio.commonlib.tools.GlobalContext;
import com.obnelio.commonlib.tools.L;

/**
 * Keeps location updates running once location is turned on, so that shares and the map have a
 * recent last known fix.
 */
public class LogicLocationMgr implements LocationListener {

    private static final LogicLocationMgr INSTANCE = new LogicLocationMgr();

    public static LogicLocationMgr getInstance() {
        return INSTANCE;
    }

    public void startListener() {
        LocationManager lm = (LocationManager) GlobalContext.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : lm.getProviders(true)) {
                // At most once a minute or per 100 m, delivered on the main looper. Only providers
                // enabled now are asked. A repeat call replaces this listener's request per
                // provider.
                lm.requestLocationUpdates(provider, 60000, 100, this, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            L.e(e);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Shares and the map read the fix as LocationManager's last known location.
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
