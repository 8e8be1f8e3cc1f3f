package com.obnelio.wifi.utils;

import com.obnelio.wifilib.ZoomyWifiSdk;

/**
 * The url is built once, when the class loads; a later change of the server host setting does not
 * reach it.
 */
public class AppConstants {

    /** The server's latest app version (VersionBean). */
    public static String url = ZoomyWifiSdk.getServerUrl("/app/version");

    /** The kinds of row of the Wi-Fi list; the ordinal is the RecyclerView view type. */
    public enum WifiListViewType {
        AP, EMPTY
    }
}
