/*
 * Holds one access point's name, BSSID and map position, with pooled reuse: obtain takes an
 * instance from a shared synchronized pool of up to 100 or allocates a new one, and recycle
 * returns it. loadData overwrites only name, BSSID and position, so a reused instance keeps
 * whatever those three held until it is loaded again. address, address_name and category are not
 * assigned anywhere in this class.
 */
package com.obnelio.wifi.map.model;

import android.support.v4.util.Pools;

import com.google.android.gms.maps.model.LatLng;

public class MapAccessPoint {

    private static final Pools.SynchronizedPool<MapAccessPoint> sPool
            = new Pools.SynchronizedPool<MapAccessPoint>(100);

    public static MapAccessPoint obtain(){
        MapAccessPoint instance = sPool.acquire();
        return null == instance ? new MapAccessPoint() : instance;
    }

    public void recycle() {
        try {
            // Releasing an instance already in the pool throws, and a full pool returns false;
            // both cases are ignored, so after recycle the object must not be used, since obtain
            // may hand it out again.
            sPool.release(this);
        } catch (Exception e) {
            // Let it go
        }
    }

    public String name;
    private String address;
    private String address_name;
    private int category;
    private String mBssid;
    public LatLng mPosition;


    public void loadData(String name, String bssid, LatLng latLon) {
        this.mPosition = latLon;
        this.mBssid = bssid;
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public String getAddress_name() {
        return address_name;
    }

    public int getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    public String getBssid() {
        return mBssid;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
