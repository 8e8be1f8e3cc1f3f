/*
 * Map marker item for the clustering library, carrying an access point's position, name, address
 * fields, category and BSSID. Instances come from a synchronized pool of up to 100 through obtain
 * and go back through recycle. load overwrites every field from a MapAccessPoint, so a pooled
 * instance keeps nothing stale once loaded. The copy constructor builds a separate, unpooled item
 * with the same field values.
 */
package com.obnelio.wifi.map.model;

import android.support.v4.util.Pools;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

 public class MapClusterItem implements ClusterItem {

     private static final Pools.SynchronizedPool<MapClusterItem> sPool
             = new Pools.SynchronizedPool<MapClusterItem>(100);

    public MapClusterItem(){}
    /**
     * Copies field references, so the copy shares the same LatLng and strings, but later load
     * calls on the original no longer change it.
     */
    public MapClusterItem(MapClusterItem item){
        this.mPosition = item.getPosition();
        this.name = item.name;
        this.address = item.address;
        this.address_name = item.address_name;
        this.category = item.category;
        this.bssid = item.bssid;
    }

    public void load(MapAccessPoint item){
        this.mPosition = item.getPosition();
        this.name = item.getName();
        this.address = item.getAddress();
        this.address_name = item.getAddress_name();
        this.category = item.getCategory();
        this.bssid = item.getBssid();
    }

    public LatLng mPosition;
    public String address;
    public String address_name;
    public int category;
    public String bssid;
    public String name;

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    public static MapClusterItem obtain(){
        MapClusterItem instance = sPool.acquire();
        return null == instance ? new MapClusterItem() : instance;
    }

    /**
     * The pool ignores a full pool or a repeated release; a recycled item must not stay in any
     * list or view, because obtain may reuse it.
     */
    public void recycle() {
        try {
            sPool.release(this);
        } catch (Exception e) {
            // Let it go
        }
    }
}
