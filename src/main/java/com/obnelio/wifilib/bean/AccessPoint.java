package com.obnelio.wifilib.bean;

import com.obnelio.wifilib.ZoomyWifiConstant;

/**
 * An access point as a scan found it, with how it is joined.
 */
public class AccessPoint {

    protected String ssid;
    protected String bssid;
    /** 0 none, 1 WEP, 2 PSK, 3 EAP. */
    protected int security;
    protected int rssi;
    /** The saved configuration's id, or -1 without one. */
    protected int networkId = -1;
    protected ZoomyWifiConstant.WifiType wifiType = ZoomyWifiConstant.WifiType.OPEN_WIFI;

    /**
     * Leaves ssid and bssid null, networkId -1 and the type OPEN_WIFI.
     */
    public AccessPoint() {
    }

    public AccessPoint(String ssid, String bssid, int security, int rssi, int networkId,
                       ZoomyWifiConstant.WifiType wifiType) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.security = security;
        this.rssi = rssi;
        this.networkId = networkId;
        this.wifiType = wifiType;
    }

    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public int getSecurity() {
        return security;
    }

    public int getRssi() {
        return rssi;
    }

    public int getNetworkId() {
        return networkId;
    }

    public ZoomyWifiConstant.WifiType getWifiType() {
        return wifiType;
    }

    /** A configuration for it is saved on the device. */
    public boolean isLocalConfig() {
        // Only -1 means no saved configuration; any other value, 0 included, counts as saved.
        return networkId != -1;
    }
}
