/*
 * Classifies a network connection as a NetworkType, either from an Android ConnectivityManager
 * type code or from an interface name. The name-based lookup checks prefixes in a fixed order and
 * otherwise returns a caller-chosen default.
 */
package com.lorsatia.tbird.collector;

import android.net.ConnectivityManager;

import java.io.Serializable;

public enum NetworkType implements Serializable {
    Unknown,
    LoopBack,
    Wifi,
    WifiLink,
    Mobile,
    Vpn,
    Bluetooth;

    /**
     * Converts a ConnectivityManager type code. fromCode never returns Unknown or LoopBack,
     * because every code that is not listed falls through to Mobile.
     */
    public static NetworkType fromCode(int code) {
        switch (code) {
            case ConnectivityManager.TYPE_WIFI:
                return Wifi;

            case ConnectivityManager.TYPE_BLUETOOTH:
                return Bluetooth;

            case ConnectivityManager.TYPE_VPN:
                return Vpn;

            // The raw code 13 has no ConnectivityManager constant in this switch and is mapped to
            // WifiLink directly.
            case 13:
                return WifiLink;

            case ConnectivityManager.TYPE_MOBILE:
            default:
                return Mobile;
        }
    }

    public static NetworkType fromInterfaceName(String ifName) {
        return fromInterfaceNameOr(ifName, NetworkType.Mobile);
    }

    /**
     * Branches are tested top to bottom and the first matching prefix wins, so "wlan0" resolves to
     * Wifi in the first branch. A null ifName throws NullPointerException at the first startsWith
     * call.
     */
    public static NetworkType fromInterfaceNameOr(String ifName, NetworkType defaultValue) {
        // Falls back to defaultValue when the interface name matches no known prefix
        String name = ifName;
        NetworkType type;
        if (name.startsWith("wlan") || name.startsWith("") || name.startsWith("")) {
            type = Wifi;
        } else if (name.startsWith("")) {
            type = NetworkType.WifiLink;
        } else if (name.startsWith("rmnet") || name.startsWith("")) {
            type = Mobile;
        } else if (name.startsWith("")) {
            type = NetworkType.LoopBack;
        } else if (name.startsWith("") || name.startsWith("tunl") || name.startsWith("") || name.startsWith("")) {
            type = Vpn;
        } else {
            type = defaultValue;
        }
        return type;
    }
}
