package com.obnelio.wifilib.utils;

import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.obnelio.wifilib.ZoomyWifiConstant;

import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;

public class WifiUtils {
    private static final EnumMap<NetworkInfo.DetailedState, NetworkInfo.State> stateMap = new EnumMap<>(NetworkInfo.DetailedState.class);

    static {
        stateMap.put(NetworkInfo.DetailedState.IDLE, NetworkInfo.State.DISCONNECTED);
        stateMap.put(NetworkInfo.DetailedState.SCANNING, NetworkInfo.State.DISCONNECTED);
        stateMap.put(NetworkInfo.DetailedState.CONNECTING, NetworkInfo.State.CONNECTING);
        stateMap.put(NetworkInfo.DetailedState.AUTHENTICATING, NetworkInfo.State.CONNECTING);
        stateMap.put(NetworkInfo.DetailedState.OBTAINING_IPADDR, NetworkInfo.State.CONNECTING);

        // These detailed states exist only from the API level checked, so they are added only
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            stateMap.put(NetworkInfo.DetailedState.VERIFYING_POOR_LINK, NetworkInfo.State.CONNECTING);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            stateMap.put(NetworkInfo.DetailedState.CAPTIVE_PORTAL_CHECK, NetworkInfo.State.CONNECTING);
        }

        stateMap.put(NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED);
        stateMap.put(NetworkInfo.DetailedState.SUSPENDED, NetworkInfo.State.SUSPENDED);
        stateMap.put(NetworkInfo.DetailedState.DISCONNECTING, NetworkInfo.State.DISCONNECTING);
        stateMap.put(NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
        stateMap.put(NetworkInfo.DetailedState.FAILED, NetworkInfo.State.DISCONNECTED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            stateMap.put(NetworkInfo.DetailedState.BLOCKED, NetworkInfo.State.DISCONNECTED);
        }
    }

    public static String removeDoubleQuotes(String string) {
        if (string == null) {
            return null;
        }
        int length = string.length();
        // Strips only a matching pair at both ends; a lone quote is kept.
        if (length > 1 && string.charAt(0) == '"' && string.charAt(length - 1) == '"') {
            return string.substring(1, length - 1);
        }
        return string;
    }

    public static String convertToQuotedString(String string) {
        if (string == null) {
            // Null becomes a quoted empty string, never null.
            return "\"\"";
        }
        return '\"' + string + '\"';
    }

    public static boolean isValidBssid(String bssid) {
        // An all-zero BSSID marks no associated access point.
        if (TextUtils.isEmpty(bssid) || "00:00:00:00:00:00".equals(bssid)) {
            return false;
        }
        return true;
    }

    // 0 = none, 1 = WEP, 2 = PSK, 3 = EAP
    public static int getSecurity(ScanResult result) {
        int security = 0;
        if (result != null) {
            // Checked in this order, so a capability string naming several types takes the first
            // match.
            if (result.capabilities.contains("WEP")) {
                security = 1;
            } else if (result.capabilities.contains("PSK")) {
                security = 2;
            } else if (result.capabilities.contains("EAP")) {
                security = 3;
            }
        }
        return security;
    }

    public static int getSecurity(WifiConfiguration config) {
        int security = 0;
        // PSK wins over EAP when both flags are set.
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            security = 2;
        } else if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) ||
                config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            security = 3;
        } else {
            // With no WPA key management, a set first WEP key means WEP; otherwise the network is
            // treated as open.
            security = (config.wepKeys[0] != null) ? 1 : 0;
        }
        return security;
    }

    public static int getMaxPriority(WifiManager wifiManager) {
        final List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        int maxPriority = 0;
        if (configurations != null) {
            for (WifiConfiguration config : configurations) {
                if (config.priority > maxPriority) {
                    maxPriority = config.priority;
                }
            }
        }
        return maxPriority;
    }

    /**
     * Shift priority and save.
     * @param wifiManager the wifi manager
     * @return the number of networks
     */
    public static int shiftPriorityAndSave(WifiManager wifiManager) {
        final List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        if (configurations == null) {
            return 0;
        }
        sortByPriority(configurations);
        final int size = configurations.size();
        for (int i = 0; i < size; i++) {
            final WifiConfiguration config = configurations.get(i);
            // Priorities are renumbered 0..n-1 in their current order, which keeps the order but
            // stops values growing without bound.
            config.priority = i;
            try {
                wifiManager.updateNetwork(config);
            } catch (IllegalArgumentException e) {
            }
        }
        wifiManager.saveConfiguration();
        return size;
    }

    /**
     * Sort by priority.
     * @param configurations the configurations
     */
    public static void sortByPriority(final List<WifiConfiguration> configurations) {
        if (configurations != null) {
            Collections.sort(configurations, new Comparator<WifiConfiguration>() {

                @Override
                public int compare(WifiConfiguration object1, WifiConfiguration object2) {
                    // Subtraction can overflow for extreme priorities; real priorities stay small.
                    return object1.priority - object2.priority;
                }
            });
        }
    }



    /**
     * Compare ssid.
     * @param ssidOne the wifi ssid one
     * @param ssidTwo the wifi ssid two
     * @return true, if compared to be equal
     */
    public static boolean compareSsid(final String ssidOne, final String ssidTwo) {
        return isValidSsid(ssidOne) && isValidSsid(ssidTwo) && ssidOne.equals(ssidTwo);
    }

    /**
     * Check if the ssid is valid.
     * @param ssid the wifi ssid
     * @return true, if it is valid
     */
    public static boolean isValidSsid(String ssid) {
        // These values mark an SSID the platform hides or cannot read.
        if ("0x".equalsIgnoreCase(ssid) || "<unknown ssid>".equalsIgnoreCase(ssid)) {
            return false;
        }
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }
        return true;
    }

    /**
     * Gets the wifi signal image level.
     * @param rssi the RSSI
     * @return the wifi signal image level
     */
    public static int getWifiSignalImageLevel(int rssi) {
        // Shifts the value by one and does not clamp it, unlike the level and percentage methods.
        return rssi + 1;
    }

    /**
     * Gets the wifi signal percentage.
     * @param rssi the RSSI
     * @return the wifi signal percentage
     */
    public static int getWifiSignalPercentage(int rssi) {
        return calculateSignalPercentage(rssi, 100) + 1;
    }

    private static int calculateSignalPercentage(int rssi, int range) {
        if (rssi <= -100) {
            return 0;
        } else if (rssi >= -55) {
            // The caller adds 1, so the percentage runs from 1 to 100, never 0.
            return range - 1;
        } else {
            // Linear between -100 and -55 dBm: for example, -77 gives 99*23/45 = 50.
            return (int)(((float)(range - 1) * (rssi + 100)) / 45.0F);
        }
    }

    /**
     * Gets the wifi signal level.
     * @param rssi the RSSI
     * @return the wifi signal level
     */
    public static int getWifiSignalLevel(int rssi) {
        return  calculateSignalLevel(rssi, 4);
    }

    private static int calculateSignalLevel(int rssi, int range) {
        if (rssi <= -100) {
            return 0;
        } else if (rssi >= -60) {
            return range - 1;
        } else {
            // Linear between -100 and -60 dBm: -80 gives 3*20/40 = 1, so the levels are 0..3.
            return (int)(((float)(range - 1) * (rssi + 100)) / 40.0F);
        }
    }

    /**
     * Check if the password is valid.
     * @param password the password
     * @return true, if it is valid
     */
    public static boolean isValidPassword(final String password) {
        if (TextUtils.isEmpty(password) || password.length() < 8) {
            return false;
        }
        return true;
    }

    /**
     * Checks if the password is valid.
     * @param security the type of the security
     * @param password the password
     * @return true, if it is valid
     */
    public static boolean isValidPassword(final int security, final String password) {
        // Open networks (security 0) accept any password, including null.
        if (security == 0) {
            return true;
        }
        if (TextUtils.isEmpty(password)) {
            return false;
        }
        // Eight characters is the shortest WPA passphrase.
        if (password.length() < 8) {
            return false;
        }

        return true;
    }

    /**
     * Gets the state of DetailedState.
     * @param detailedState the DetailedState
     * @return the state
     */
    public static NetworkInfo.State getState(NetworkInfo.DetailedState detailedState) {
        // Returns null for states that are not mapped.
        return stateMap.get(detailedState);
    }

    /**
     * Checks if the network ID is valid.
     * @param networkId the network ID
     * @return true, if it is valid
     */
    public static boolean isValidNetworkId(int networkId) {
        return networkId != WifiConfiguration.INVALID_NETWORK_ID;
    }

    /**
     * Checks if the WifiInfo is valid.
     * @param info the WifiInfo
     * @return true, if it is valid
     */
    public static boolean isValidWifiInfo(WifiInfo info) {
        if (info != null) {
            // Platform SSIDs may be wrapped in quotes, so these are removed before validation.
            final String ssid = removeDoubleQuotes(info.getSSID());
            final String bssid = info.getBSSID();

            return isValidSsid(ssid) && isValidBssid(bssid);
        }

        return false;
    }

    /**
     * Get the PSK type.
     * @param scanResult the ScanResult
     * @return pskType PskType of the scanResult
     */
    public static ZoomyWifiConstant.PskType getPskType(ScanResult scanResult) {
        // A null scan result throws here, unlike getSecurity(ScanResult).
        boolean wpa = scanResult.capabilities.contains("WPA-PSK");
        boolean wpa2 = scanResult.capabilities.contains("WPA2-PSK");
        // A network that advertises both WPA and WPA2 is reported as mixed mode.
        if (wpa2 && wpa) {
            return ZoomyWifiConstant.PskType.WPA_WPA2;
        } else if (wpa2) {
            return ZoomyWifiConstant.PskType.WPA2;
        } else if (wpa) {
            return ZoomyWifiConstant.PskType.WPA;
        } else {
            return ZoomyWifiConstant.PskType.UNKNOWN;
        }
    }
}
