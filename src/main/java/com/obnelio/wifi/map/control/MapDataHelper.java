/*
 * loadServerData fetches the hotspots within RADIUS_KM of a point on a ThreadManager worker, turns
 * the JSON list into MapAccessPoints and hands them to the IMapFragment on the main thread through
 * the handler. Each parsed point also goes into a cache keyed by name plus BSSID, which
 * getAccessPointFromCache can read from any thread. Entries stay across loads, and a later point
 * with the same key replaces the earlier one.
 */
package com.obnelio.wifi.map.control;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.obnelio.commonlib.network.OkHttpHelper;
import com.obnelio.commonlib.tools.ThreadManager;
import com.obnelio.wifi.map.inter.IMapDataHelper;
import com.obnelio.wifi.map.inter.IMapFragment;
import com.obnelio.wifi.map.model.MapAccessPoint;
import com.obnelio.wifilib.ZoomyWifiSdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Loads the shared hotspots around a point from the server and keeps them for the marker dialogs.
 */
public class MapDataHelper implements IMapDataHelper {

    /** How far around the point hotspots are asked for, in km. */
    public static final double RADIUS_KM = 5;
    private final IMapFragment mapFragment;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Written on the worker and read from other threads, so each access holds its lock.
     */
    private final Map<String, MapAccessPoint> cache = new HashMap<>();

    public MapDataHelper(Context context, IMapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    /** Answers mapFragment.onDataPrepared on the main thread, passing isAdjustZoom back. */
    public void loadServerData(final LatLng center, final boolean isAdjustZoom) {
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                List<MapAccessPoint> points = null;
                // Locale.US keeps a dot as the decimal sign in any device language: %f writes 52.5
                // as 52.500000, never 52,500000.
                String answer = OkHttpHelper.getInstance().get(ZoomyWifiSdk.getServerUrl(String.format(Locale.US,
                        "/wifi/nearby?lat=%f&lng=%f&radius=%f", center.latitude, center.longitude, RADIUS_KM)));
                if (answer != null) {
                    try {
                        points = toAccessPoints(new JSONObject(answer).getJSONArray("list"));
                    } catch (JSONException e) {
                        // A malformed answer gives null and so a false success flag; points parsed
                        // before the error are already in the cache.
                        points = null;
                    }
                }
                final List<MapAccessPoint> data = points;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Success only means a list was parsed, so an empty list still counts as
                        // success.
                        mapFragment.onDataPrepared(data != null, isAdjustZoom, data);
                    }
                });
            }
        });
    }

    private List<MapAccessPoint> toAccessPoints(JSONArray list) throws JSONException {
        List<MapAccessPoint> points = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject hotspot = list.getJSONObject(i);
            MapAccessPoint point = MapAccessPoint.obtain();
            point.loadData(hotspot.getString("ssid"), hotspot.getString("bssid"),
                    new LatLng(hotspot.getDouble("latitude"), hotspot.getDouble("longitude")));
            synchronized (cache) {
                // e.g. name Cafe and BSSID aa:bb:cc:dd:ee:ff give the key Cafeaa:bb:cc:dd:ee:ff.
                cache.put(point.getName() + point.getBssid(), point);
            }
            points.add(point);
        }
        return points;
    }

    /** The hotspot last loaded under this name and BSSID, or null. */
    public MapAccessPoint getAccessPointFromCache(String name, String bssid) {
        synchronized (cache) {
            return cache.get(name + bssid);
        }
    }
}
