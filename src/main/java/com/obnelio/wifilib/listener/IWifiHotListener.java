package com.obnelio.wifilib.listener;

import com.obnelio.wifilib.bean.ConnectAccessPoint;

/**
 * Told, on the main thread, how the connection to an access point goes.
 */
public interface IWifiHotListener {
    void onWifiConnecting(ConnectAccessPoint currentAp);

    /** Connected and checked; password is the one joined with ("" for none), wifiType the WifiType's ordinal. */
    void onWifiConnected(ConnectAccessPoint currentAp, String password, long wifiType);

    /** Connected; the internet check has not answered yet. */
    void onWifiConnectedNotCheck(ConnectAccessPoint currentAp);

    void onWifiDisconnected(ConnectAccessPoint currentAp);

    /** The connection failed; currentAp may be null, reason is the supplicant's error or -1. */
    void onConnectFreeWifiFailure(ConnectAccessPoint currentAp, int reason);

    /** A timed free session has ended. */
    void onConnectFreeWifiTimesUp(ConnectAccessPoint currentAp, String ssid, long type);

    /** The password was refused. */
    void onWifiAuthenticationFailure(ConnectAccessPoint currentAp);
}
