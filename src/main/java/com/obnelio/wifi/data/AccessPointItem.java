/*
 * Copies one network from the Wi-Fi library's AccessPoint, or for the current connection its
 * ConnectAccessPoint, into public fields, and sorts it into an ItemType by its WifiType. init()
 * restores every field to its declared default. loadAccessPoint leaves detailedState,
 * apCheckResult and shareAvaliable as they are, so an item reused without init() keeps its old
 * detailedState and may report isCurrentConnection on the wrong row. createAccessPoint rebuilds an
 * AccessPoint from the copied fields only.
 */
package com.obnelio.wifi.data;

import android.net.NetworkInfo;

import com.obnelio.wifi.utils.AppConstants;
import com.obnelio.wifilib.ZoomyWifiConstant;
import com.obnelio.wifilib.bean.AccessPoint;
import com.obnelio.wifilib.bean.ConnectAccessPoint;

/**
 * A row of the Wi-Fi list.
 */
public class AccessPointItem {

    /** The list's groups: open networks (free, portal and own hotspots alike), own hotspots, password networks. */
    public enum ItemType {
        OPEN, ZOOMY, PASSWORD
    }

    public AppConstants.WifiListViewType listType = AppConstants.WifiListViewType.AP;
    public ItemType itemType = ItemType.OPEN;
    public String ssid;
    public String bssid;
    /** Set only on the row of the current connection. */
    public NetworkInfo.DetailedState detailedState;
    public ZoomyWifiConstant.APCheckResult apCheckResult = ZoomyWifiConstant.APCheckResult.UNKNOWN;
    public int rssi;
    public int security;
    /**
     * -1 stands for no network id: isLocalConfig is true for any other value, so an id of 3 counts
     * as locally configured.
     */
    public int networkId = -1;
    public ZoomyWifiConstant.WifiType wifiType = ZoomyWifiConstant.WifiType.OPEN_WIFI;
    private boolean shareAvaliable;

    /** A new item; init() it before use. */
    public static AccessPointItem obtain() {
        return new AccessPointItem();
    }

    public void init() {
        listType = AppConstants.WifiListViewType.AP;
        itemType = ItemType.OPEN;
        ssid = null;
        bssid = null;
        detailedState = null;
        apCheckResult = ZoomyWifiConstant.APCheckResult.UNKNOWN;
        rssi = 0;
        security = 0;
        networkId = -1;
        wifiType = ZoomyWifiConstant.WifiType.OPEN_WIFI;
        shareAvaliable = false;
    }

    public void loadAccessPoint(AccessPoint ap) {
        ssid = ap.getSsid();
        bssid = ap.getBssid();
        rssi = ap.getRssi();
        security = ap.getSecurity();
        networkId = ap.getNetworkId();
        wifiType = ap.getWifiType();
        // ZOOMY_WIFI maps to ZOOMY, both password kinds to PASSWORD, and every other WifiType to
        // OPEN.
        switch (wifiType) {
            case ZOOMY_WIFI:
                itemType = ItemType.ZOOMY;
                break;
            case PASSWORD_WIFI:
            case DOWNLOAD_PASSWORD_WIFI:
                itemType = ItemType.PASSWORD;
                break;
            default:
                itemType = ItemType.OPEN;
                break;
        }
    }

    /** Makes this the row of the current connection, with its state and check result. */
    public void loadConnectAccessPoint(ConnectAccessPoint ap) {
        // The shared fields come first; the three set after it are carried only by the
        // connection's row.
        loadAccessPoint(ap);
        detailedState = ap.getDetailedState();
        apCheckResult = ap.getApCheckResult();
        shareAvaliable = ap.isShareAvaliable();
    }

    public AccessPoint createAccessPoint() {
        return new AccessPoint(ssid, bssid, security, rssi, networkId, wifiType);
    }

    public boolean isLocalConfig() {
        return networkId != -1;
    }

    public boolean isZoomyWifi() {
        return itemType == ItemType.ZOOMY;
    }

    public boolean isOpenWifi() {
        return itemType == ItemType.OPEN;
    }

    public boolean isPasswordWifi() {
        return itemType == ItemType.PASSWORD;
    }

    public boolean isCurrentConnection() {
        // Any state but DISCONNECTED counts, so a row still CONNECTING already reads as the
        // current connection; a null state does not.
        return detailedState != null && detailedState != NetworkInfo.DetailedState.DISCONNECTED;
    }

    public boolean isShareAvaliable() {
        return shareAvaliable;
    }
}
