package com.obnelio.wifilib;

/**
 * The library's types and setting keys.
 */
public class ZoomyWifiConstant {

    /** What the internet check found on the current connection. */
    public enum APCheckResult {
        /**
         * UNKNOWN is a ConnectAccessPoint's value before any check.
         */
        UNKNOWN, SUCCESS, FAIL, LOGIN, TIMEOUT
    }

    /** How an access point is joined. */
    public enum WifiType {
        /** No password. */
        OPEN_WIFI,
        /** Needs the user's password. */
        PASSWORD_WIFI,
        /** A password shared by others is stored for it. */
        DOWNLOAD_PASSWORD_WIFI,
        /** Saved on the device, joined by its network id. */
        FREE_NET_WIFI,
        /** A wifi.id hotspot: open, with a portal login. */
        WIFI_ID_WIFI,
        /** An open hotspot that the password server lists. */
        ZOOMY_WIFI,
        /** An airport hotspot: open, with a portal login. */
        AIRPORT_WIFI
    }

    public enum PskType {
        UNKNOWN, WPA, WPA2, WPA_WPA2
    }

    /**
     * Renaming a key loses the value stored under the old one.
     */
    public static final class PrefKey {
        /** The id of the current or next Wi-Fi session row (int). */
        public static final String WIFI_UID = "wifi_uid";
        /** Where the password server is, "host" or "host:port". */
        public static final String SERVER_HOST = "server_host";

        private PrefKey() {
        }
    }
}
