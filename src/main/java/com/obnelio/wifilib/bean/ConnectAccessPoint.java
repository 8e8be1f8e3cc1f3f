package com.obnelio.wifilib.bean;

import android.net.NetworkInfo;

import com.obnelio.wifilib.ZoomyWifiConstant;

/**
 * The access point of the current connection; when there is none, an empty one (no SSID and BSSID,
 * state DISCONNECTED).
 */
public class ConnectAccessPoint extends AccessPoint {

    private NetworkInfo.DetailedState detailedState = NetworkInfo.DetailedState.DISCONNECTED;
    private ZoomyWifiConstant.APCheckResult apCheckResult = ZoomyWifiConstant.APCheckResult.UNKNOWN;
    /** 1 once its password was shared. */
    private int apTag;
    /** The password it was joined with: "" for none, null when unknown. */
    private String password;

    /**
     * Getters then return empty strings rather than null.
     */
    public ConnectAccessPoint() {
        ssid = "";
        bssid = "";
    }

    public ConnectAccessPoint(AccessPoint ap) {
        // Copies only the scan fields; state, check result, tag and password keep their defaults.
        super(ap.ssid, ap.bssid, ap.security, ap.rssi, ap.networkId, ap.wifiType);
    }

    public NetworkInfo.DetailedState getDetailedState() {
        return detailedState;
    }

    public void setDetailedState(NetworkInfo.DetailedState detailedState) {
        this.detailedState = detailedState;
    }

    public ZoomyWifiConstant.APCheckResult getApCheckResult() {
        return apCheckResult;
    }

    public void setApCheckResult(ZoomyWifiConstant.APCheckResult apCheckResult) {
        this.apCheckResult = apCheckResult;
    }

    public int getApTag() {
        return apTag;
    }

    public void setApTag(int apTag) {
        this.apTag = apTag;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /** A password the user knows, not downloaded and not shared yet, that others could use. */
    public boolean isShareAvaliable() {
        // Excludes open networks (security 0), downloaded passwords, ones already shared (apTag
        // 1), and unknown or empty passwords.
        return security != 0 && wifiType != ZoomyWifiConstant.WifiType.DOWNLOAD_PASSWORD_WIFI && apTag != 1
                && password != null && !password.isEmpty();
    }
}
