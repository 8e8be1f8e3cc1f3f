/*
 * Mutable state shared by the network monitor's update methods, which lock on this object. Null
 * fields mean not yet known. roaming is a Boolean so that null can trigger the stored-setting
 * fallback, and the tether fields are rewritten on each tether intent.
 */
package com.lorsatia.tbird.network;

import com.lorsatia.tbird.persistentStore.entity.NetworkType;

public final class NetworkState {
    public NetworkType networkType = NetworkType.UNKNOWN;
    private int cachedValue = -1;
    public boolean usbTethered;
    public boolean wifiTethered;
    public String usbInterface;
    public String wifiInterface;
    String operatorName = null;
    String countryIso = null;
    String mcc = null;
    String mnc = null;
    Boolean roaming = null;
    public boolean connected = false;
    String subscriberId = null;
    String phoneNumber = null;
    String simMcc = null;
    String simMnc = null;
    String simOperatorName = null;
    String simCountryIso = null;
    boolean simReady = false;
    String bssid = null;
    String ssid = null;
    boolean wifiTested = false;
    public boolean wifiConnected = false;
}
