/*
 * Wraps Android's WifiManager to add, update, remove, enable and disable saved Wi-Fi
 * configurations. Each outcome is given as a return value and, when a CallbackContext is passed,
 * also as a success or error message; the callback may be null on every path. Networks are found
 * by SSID through ssidToNetworkId, which quotes nothing itself and compares against each
 * configured SSID with WifiUtils.compareSsid. addNetwork uses that lookup to choose between
 * updating an existing entry and adding a new one. Every change goes straight to the WifiManager
 * taken in the constructor, and the add and remove paths also call saveConfiguration.
 */
package com.obnelio.wifilib.wificore;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.obnelio.commonlib.tools.L;
import com.obnelio.wifilib.listener.CallbackContext;
import com.obnelio.wifilib.utils.WifiUtils;

import java.util.List;

public class WifiWizard {

    private final Context context;
    /**
     * Public, so callers can also use the WifiManager directly.
     */
    public WifiManager wifiManager;

    public WifiWizard(Context context) {
        this.context = context;
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * authentication is 0 for open, 1 for WEP and 2 for WPA/WPA2. Returns the network id, or -1
     * for another type, when every attempt failed or when an exception was thrown.
     */
    public int addNetwork(CallbackContext callbackContext, String ssid, String key, int authentication) {
        // The SSID is quoted before it is used for both the lookup and the stored config, because
        // saved SSIDs are held in quoted form.
        ssid = WifiUtils.convertToQuotedString(ssid);
        WifiConfiguration wifi = new WifiConfiguration();
        wifi.SSID = ssid;
        wifi.status = WifiConfiguration.Status.ENABLED;
        //connection status
        wifi.networkId = ssidToNetworkId(ssid);

        // A new entry gets one more than the highest saved priority, so it ranks above all others.
        // Once that would pass 99999, the value returned by WifiUtils.shiftPriorityAndSave is used
        // instead. For example, a maximum of 99999 gives 100000, which triggers the shift.
        int newPriority = WifiUtils.getMaxPriority(wifiManager) + 1;
        if (newPriority > 99999) {
            newPriority = WifiUtils.shiftPriorityAndSave(wifiManager);
        }
        wifi.priority = newPriority;

        // Stays -1 until the WifiManager returns an id. The unsupported-type branch therefore
        // returns -1, and so does an exception thrown before any add or update succeeds.
        int state = -1;

        try {
            //WPA and WPA2
            if (2 == authentication) {

                if (!TextUtils.isEmpty(key)) {
                    // A 64-digit hex string is stored unquoted as a raw PSK, and any other key is
                    // quoted as a passphrase. A null or empty key leaves preSharedKey unset.
                    if (key.matches("[0-9A-Fa-f]{64}")) {
                        wifi.preSharedKey = key;
                    } else {
                        wifi.preSharedKey = WifiUtils.convertToQuotedString(key);
                    }
                }
                wifi.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                //WEP
            } else if (1 == authentication) {

                // WEP uses no key management but allows both open and shared authentication. The
                // key goes into slot 0, which wepTxKeyIndex then selects.
                wifi.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                wifi.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                wifi.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);

                if (!TextUtils.isEmpty(key)) {
                    // isHexKey decides between raw hex and quoted text. For example, a 10-digit
                    // hex key stays unquoted, while a 5-character text key is quoted.
                    if (WifiWizard.isHexKey(key)) {
                        wifi.wepKeys[0] = key;
                    } else {
                        wifi.wepKeys[0] = WifiUtils.convertToQuotedString(key);
                    }
                }
                wifi.wepTxKeyIndex = 0;

            } else if (authentication == 0) {
                wifi.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            } else {
                // An unsupported type reports an error and saves nothing.
                L.d("csc", "Wifi Authentication Type Not Supported.");
                if (callbackContext != null) {
                    callbackContext.error("Wifi Authentication Type Not Supported: "
                            + authentication);
                }
                return state;
            }
            //connect to Network

            L.d("csc", "WifiWizard: addNetwork: " + wifi);
            // An id of -1 means no saved network matched the SSID, so the config is added. A
            // failed add is tried once more with the same config, and the second result decides
            // the callback.
            if (wifi.networkId == -1) {
                L.d("csc", "addNetwork");
                state = wifiManager.addNetwork(wifi);
                if (-1 != state) {
                    if (callbackContext != null)
                        callbackContext.success(ssid + " successfully added.");
                } else {
                    state = wifiManager.addNetwork(wifi);
                    if (-1 != state && callbackContext != null) {
                        callbackContext.success(ssid + " successfully updated.");
                    } else if (-1 == state && callbackContext != null) {
                        callbackContext.error(ssid + " failly updated.");
                    }
                }
            } else {
                L.d("csc", "wifi.networkId" + wifi.networkId);
                // For a known id, updateNetwork is tried first. If it fails, networkId is reset to
                // -1 and the config is added as new; a second add is tried only when a callback is
                // present.
                state = wifiManager.updateNetwork(wifi);
                L.d("csc", "updateNetwork");
                if (-1 != state) {
                    if (callbackContext != null)
                        callbackContext.success(ssid + " successfully updated.");
                } else {
                    wifi.networkId = -1;
                    state = wifiManager.addNetwork(wifi);
                    if (-1 != state && callbackContext != null) {
                        callbackContext.success(ssid + " successfully updated.");
                    } else if (-1 == state && callbackContext != null) {
                        state = wifiManager.addNetwork(wifi);
                        if (-1 != state) {
                            callbackContext.success(ssid + " successfully updated.");
                        } else {
                            callbackContext.error(ssid + " failly updated.");
                        }
                    }
                }
            }
            // Runs after both the add and the update paths, whether or not they returned an id.
            wifiManager.saveConfiguration();
        } catch (Exception e) {
            // just in case something goes wrong

            if (callbackContext != null)
                callbackContext.error(e.getMessage());
            // state keeps whatever value it had when the exception was thrown, so an id from an
            // add that succeeded is still returned.
            L.e(e.getMessage());

        }
        return state;
    }

    public boolean removeNetwork(CallbackContext callbackContext, String ssid) {
        boolean removeStatus = false;
        // An SSID rejected by WifiUtils.isValidSsid reports an error and returns false without
        // calling the WifiManager.
        if (!WifiUtils.isValidSsid(ssid)) {
            if (callbackContext != null)
                callbackContext.error("WifiWizard: removeNetwork data invalid");
            L.d("csc", "WifiWizard: removeNetwork data invalid");
        } else {
            try {
                ssid = WifiUtils.convertToQuotedString(ssid);
                // If no saved network matches, -1 is passed on, and the id overload's
                // isValidNetworkId check decides what happens.
                int networkId = ssidToNetworkId(ssid);
                removeStatus = this.removeNetwork(callbackContext, networkId);
            } catch (Exception e) {
                // just in case something goes wrong
                if (callbackContext != null)
                    callbackContext.error(e.getMessage());
                L.d("csc", e.getMessage());
            }
        }
        return removeStatus;
    }

    public boolean removeNetwork(CallbackContext callbackContext, int networkId) {
        boolean removeStatus = false;
        if (!WifiUtils.isValidNetworkId(networkId)) {
            if (callbackContext != null)
                callbackContext.error("WifiWizard: removeNetwork data invalid");
            L.d("csc", "WifiWizard: removeNetwork data invalid");
        } else {
            try {
                // The network is disabled before it is removed. If removal is refused, it is
                // disabled again, and that call sends its own callback before the error below.
                boolean disableResult = wifiManager.disableNetwork(networkId);
                boolean removeResult = wifiManager.removeNetwork(networkId);
                // saveConfiguration runs whether or not removal succeeded. Its result and
                // disableResult are only logged; the returned value is removeResult alone.
                boolean saveResult = wifiManager.saveConfiguration();

                if (!removeResult) {
                    disableNetwork(callbackContext, networkId);
                }
                L.d("csc", "WifiWizard: disableResult:" + disableResult
                        + ",removeResult:" + removeResult + ",saveResult:" + saveResult);
                L.d("csc", "WifiWizard: network removed. " + networkId);
                if (callbackContext != null) {
                    if (removeResult) {
                        callbackContext.success("Network removed." + networkId);
                    } else {
                        callbackContext.error("Network not removed." + networkId);
                    }
                }
                removeStatus = removeResult;
            } catch (Exception e) {
                // just in case something goes wrong
                if (callbackContext != null)
                    callbackContext.error(e.getMessage());
                L.e(e.getMessage());

            }
        }
        return removeStatus;
    }

    public boolean connectNetwork(CallbackContext callbackContext, int networkId) {
        boolean connectStatus = true;
        if (!WifiUtils.isValidNetworkId(networkId)) {
            if (callbackContext != null)
                callbackContext.error("WifiWizard: connectNetwork invalid data");
            L.d("WifiWizard: connectNetwork invalid data.");
            connectStatus = false;
        } else {
            // Disabling first and then enabling with disableOthers set to true leaves this as the
            // only enabled network, which prompts the system to join it. The result comes from
            // enableNetwork alone, so true means the request was accepted, not that a connection
            // exists.
            wifiManager.disableNetwork(networkId);
            connectStatus = wifiManager.enableNetwork(networkId, true);
            if (callbackContext != null) {
                if (connectStatus) {
                    callbackContext.success("Network " + networkId + " connected!");
                } else {
                    callbackContext.error("Network " + networkId + " connect failed!");
                }
            }
        }
        return connectStatus;
    }

    public boolean disableNetwork(CallbackContext callbackContext, int networkId) {
        boolean isDisable = false;

        if (!WifiUtils.isValidNetworkId(networkId)) {
            if (callbackContext != null)
                callbackContext.error("WifiWizard: disableNetwork invalid data");
            L.d("WifiWizard: disableNetwork invalid data");

        } else {
            // An invalid id returns false without calling the WifiManager; otherwise the
            // WifiManager's result is returned and reported.
            isDisable = wifiManager.disableNetwork(networkId);
            if (isDisable) {
                if (callbackContext != null)
                    callbackContext.success("Network " + networkId + " disable success!");
            } else {
                if (callbackContext != null)
                    callbackContext.error("Network " + networkId + " disable failed!");
            }
        }
        return isDisable;
    }

    public List<WifiConfiguration> getConfiguredNetworks() {
        return wifiManager.getConfiguredNetworks();
    }

    public List<ScanResult> getScanResults() {
        return wifiManager.getScanResults();
    }

    public WifiInfo getConnectionInfo() {
        WifiInfo wifiInfo = null;
        // Returns null while Wi-Fi is off, so callers such as getNetworkId must check for null.
        if (isWifiEnabled()) {
            wifiInfo = wifiManager.getConnectionInfo();
        }
        return wifiInfo;
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public int getWifiState() {
        return wifiManager.getWifiState();
    }

    public int ssidToNetworkId(String ssid) {
        int netId = -1;
        // getConfiguredNetworks may return null, and in that case -1 is returned.
        List<WifiConfiguration> currentNetworks = wifiManager.getConfiguredNetworks();
        if (currentNetworks != null) {
            // If the network already exists, return its netId
            for (WifiConfiguration config : currentNetworks) {
                // Note that SSID on Android is always quoted, otherwise it's not found
                if (WifiUtils.compareSsid(ssid, config.SSID)) {
                    // The loop does not stop at a match, so if several saved entries match, the id
                    // of the last one wins.
                    netId = config.networkId;
                }
            }
        }
        return netId;
    }

    public boolean setWifiEnabled(CallbackContext callbackContext, boolean enabled) {
        boolean result = false;
        // Success means the WifiManager accepted the request; the radio state may change only
        // later.
        if (wifiManager.setWifiEnabled(enabled)) {
            if (callbackContext != null)
                callbackContext.success("true");
            result = true;
        } else {
            if (callbackContext != null)
                callbackContext.error("setWifiEnabled fail");
        }
        return result;
    }

    public static boolean isHexKey(String s) {
        boolean isHex = false;
        if (s != null) {
            // A WEP key should be 10, 26, or 58 hex digits long.
            int len = s.length();
            // Only lengths 10, 26 and 58 can pass, and any non-hex character then gives false. For
            // example, ABCDEF0123 passes, while ABCDEG0123 fails at the G.
            if (len == 10 || len == 26 || len == 58) {
                isHex = true;
                for (int i = 0; i < len; i++) {
                    char c = s.charAt(i);
                    if (!(((c >= '0') && (c <= '9'))
                            || ((c >= 'a') && (c <= 'f')) || ((c >= 'A') && (c <= 'F')))) {
                        isHex = false;
                        break;
                    }
                }
            }
        }
        return isHex;
    }

    public void disconnect() {
        // The current network is disabled before disconnecting so it is not simply rejoined. With
        // no connection info, netId is -1.
        int netId = getNetworkId();
        wifiManager.disableNetwork(netId);
        wifiManager.disconnect();
    }

    public int getNetworkId() {
        WifiInfo info = getConnectionInfo();
        // Returns -1, no network, when there is no connection info.
        return (info == null) ? -1 : info.getNetworkId();
    }

}
