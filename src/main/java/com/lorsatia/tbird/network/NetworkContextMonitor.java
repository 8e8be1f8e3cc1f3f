/*
 * Tracks the device's SIM, mobile network, Wi-Fi access point and tethering state in a single
 * lazily created monitor, and reports changes to registered NetworkListener callbacks. start gets
 * the telephony, connectivity and Wi-Fi system services. It then reads tethering interface
 * patterns by reflection, fills the state through updateSimState, updateNetworkState and
 * updateWifiState, and creates the intent receiver. Incoming intents and handler messages run the
 * same update methods. These methods share one NetworkState object, lock on it, and save
 * last-known values and entities through the store DAO. Live values that are empty fall back to
 * those stored settings, and stop clears listeners and all these references.
 */
package com.lorsatia.tbird.network;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lorsatia.tbird.BaseMonitor;
import com.lorsatia.tbird.NetworkContextReceiver;
import com.lorsatia.tbird.collector.DataUsageCollector;
import com.lorsatia.tbird.core.action.MonitorAction;
import com.lorsatia.tbird.core.config.Constants;
import com.lorsatia.tbird.core.context.TrackingContext;
import com.lorsatia.tbird.core.context.store.PersistentStoreDao;
import com.lorsatia.tbird.core.event.EventCallback;
import com.lorsatia.tbird.core.net.HttpRequests;
import com.lorsatia.tbird.core.net.ResponseHandler;
import com.lorsatia.tbird.util.ApiKeyUtil;
import com.lorsatia.tbird.util.Logger;
import com.lorsatia.tbird.util.StringUtils;
import com.lorsatia.tbird.util.SystemUtil;
import com.lorsatia.tbird.persistentStore.entity.MobileNetwork;
import com.lorsatia.tbird.persistentStore.entity.MobileSubscriber;
import com.lorsatia.tbird.persistentStore.entity.NetworkType;
import com.lorsatia.tbird.persistentStore.entity.ServiceTable;
import com.lorsatia.tbird.persistentStore.entity.TrackingEvent;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Final, with a private constructor, so getInstance is the only way to get a monitor. Its entity
 * and state fields are reset on each start.
 */
public final class NetworkContextMonitor extends BaseMonitor {

    /**
     * Contains most recently captured SIM info.
     */
    public MobileSubscriber subscriber;
    /**
     * The network represented by the current SIM.
     */
    public MobileNetwork simCell;
    /**
     * Contains most recently captured active network info.
     */
    public MobileNetwork networkCell;
    /**
     * Access point for the current BSSID, or null when no BSSID is reported. updateWifiState
     * replaces it on every call after comparing it with the new point to detect a change.
     */
    public ServiceTable wifiPoint;
    /**
     * Access point whose reachability request is in flight. It is set before the request and
     * cleared in both response callbacks, which stops a second request for the same BSSID from
     * starting meanwhile.
     */
    ServiceTable pendingWifiPoint;

    /**
     * Name of class, passed to Android log system
     */
    private static final String TAG = "NetworkContextMonitor";
    /**
     * Created on the first getInstance call. It is never cleared by stop, so a later start reuses
     * the same object.
     */
    private static NetworkContextMonitor instance;

    private NetworkContextReceiver receiver;
    private ConnectivityManager connectivityManager;
    private TelephonyManager telephonyManager;
    public WifiManager wifiManager;
    /**
     * Interface-name patterns returned by the reflected ConnectivityManager methods. They are
     * empty arrays when reflection fails, and the matching loops then find nothing.
     */
    private String[] wifiTetherRegexs;
    private String[] usbTetherRegexs;
    /**
     * A fresh object is made on each start and it is nulled on stop. The update methods
     * synchronize on it, so it must be non-null before any of them runs.
     */
    public NetworkState networkState;

    private NetworkContextMonitor() {
    }

    /**
     * Double-checked locking: the outer null test skips the lock once the monitor exists. The
     * inner test stops two threads that both passed the outer test from each creating a monitor.
     */
    public static NetworkContextMonitor getInstance() {
        if (instance == null) {
            synchronized (NetworkContextMonitor.class) {
                if (instance == null) {
                    instance = new NetworkContextMonitor();
                }
            }
        }
        return instance;
    }

    //region Implemented abstract methods

    @Override
    public final void start(TrackingContext trackingContext) {
        // Must run before the tethering loop below, which reads this.trackingContext rather than
        // the parameter.
        super.start(trackingContext);

        Context context = trackingContext.getContext();
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // Resetting the cached entities makes the first updates compare against nulls and
        // defaults, so a restarted monitor reports its state afresh.
        networkState = new NetworkState();
        networkCell = null;
        simCell = null;
        subscriber = null;
        wifiPoint = null;

        // Needs connectivityManager, so it must follow the service lookups above. The USB patterns
        // are only used later, when a tether intent arrives.
        usbTetherRegexs = getTetherRegexs("getTetherableUsbRegexs");
        wifiTetherRegexs = getTetherRegexs("getTetherableWifiRegexs");

        String wifiApInterface = null;
        Boolean wifiApEnabled = false;

        Method isWifiApEnabledMethod = null;
        try {
            // Looked up by name with no parameters. When the method is absent, wifiApEnabled stays
            // false and no tethering state is set here.
            isWifiApEnabledMethod = wifiManager.getClass().getMethod("isWifiApEnabled");
        } catch (NoSuchMethodException e) {
            Logger.errorMessage(TAG, "isWifiApEnabled NoSuchMethodException: " + e.getMessage());
        }
        if (isWifiApEnabledMethod != null) {
            try {
                Object methodResult = isWifiApEnabledMethod.invoke(wifiManager);
                // A null result from the reflected call is treated as the hotspot being disabled.
                wifiApEnabled = (methodResult != null) ? ((Boolean) methodResult).booleanValue() : false;
            } catch (IllegalArgumentException e) {
                Logger.errorMessage(TAG, "isWifiApEnabled IllegalArgumentException: " + e.getMessage());
            } catch (IllegalAccessException e) {
                Logger.errorMessage(TAG, "isWifiApEnabled IllegalAccessException: " + e.getMessage());
            } catch (InvocationTargetException e) {
                Logger.errorMessage(TAG, "isWifiApEnabled InvocationTargetException: " + e.getMessage());
            }
            // Only an enabled hotspot whose interface matches a Wi-Fi tether pattern marks the
            // state as tethered. For example, with the pattern wlan.* and the interfaces lo and
            // wlan0, wlan0 is chosen and the search stops.
            if (wifiApEnabled) {
                // Find the first interface that matches a Wi-Fi tethering pattern.
                for (String iface : DataUsageCollector.getInterfaceNames(this.trackingContext.getContext())) {
                    String match = null;
                    for (String regex : wifiTetherRegexs) {
                        if (iface.matches(regex)) {
                            match = iface;
                            break;
                        }
                    }
                    if (match != null) {
                        wifiApInterface = match;
                        break;
                    }
                }
                if (wifiApInterface != null) {
                    networkState.wifiTethered = true;
                    networkState.wifiInterface = wifiApInterface;
                }
            }
        }
        // Immediately initialize monitor fields.
        updateSimState();
        // Order matters: updateSimState sets simCountryIso and subscriberId, which this call reads
        // to decide roaming and whether to build networkCell.
        updateNetworkState();
        updateWifiState();

        // Register with the connectivity service to get intents.
        setReceiverEnabled(true);
    }

    @Override
    public final void stop() {
        // Remove all external listeners.
        clearListeners();

        // Once these are cleared, the update methods cannot run until start reassigns them,
        // because they use networkState and the managers directly.
        wifiPoint = null;
        subscriber = null;
        networkCell = null;
        simCell = null;
        networkState = null;
        wifiManager = null;
        connectivityManager = null;
        telephonyManager = null;

        // Passing false only removes the current receiver; none is created in its place.
        setReceiverEnabled(false);
        super.stop();
    }

    //endregion

    /**
     * Enables or disables the ConnectivityReceiver.
     *
     * @param enableReceiver true to enable receiver, otherwise disables it.
     */
    private void setReceiverEnabled(boolean enableReceiver) {
        // Any existing receiver is unregistered and dropped first, so enabling twice replaces the
        // receiver object rather than keeping two.
        if (receiver != null) {
            receiver.context.getContext().unregisterReceiver(receiver);
            receiver = null;
        }

        if (enableReceiver) {
            receiver = new NetworkContextReceiver(this.trackingContext);
        }
    }

    /**
     * Processes message received by own private thread.
     */
    @Override
    protected final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // CHECK_FOR_CHANGES notifies listeners only when an update reports a change. FORCE_NOTIFY
        // runs the same updates but notifies regardless. Other message codes do nothing here
        // beyond the base class handling.
        switch (msg.what) {
            case CHECK_FOR_CHANGES:
                notifyIfChanged(hasChanged());
                break;
            case FORCE_NOTIFY:
                notifyIfChanged(true);
                break;
        }
    }

    @Override
    public final void processIntent(Intent intent) {
        // SIM changes only refresh SIM state and do not call onNetworkChanged. Connectivity and
        // RAT changes re-run all three updates and notify only on a change. Tether changes rebuild
        // tethering state from the intent extras.
        MonitorAction action = MonitorAction.fromAction(intent.getAction());
        NetworkInfo info;
        switch (action) {
            case SimStateChanged:
                updateSimState();
                break;

            case RatStateChanged:
            case ConnectivityChanged:
                info = connectivityManager.getActiveNetworkInfo();
                // false means listeners hear about it only if one of the update methods reported a
                // change.
                this.notifyIfChanged(false);
                break;

            case TetherStateChanged:
                handleTetherIntent(intent);
                break;
            default:
                Logger.warn(TAG, Logger.format("Unexpected intent type: %s", action.name()));
                break;
        }

    }

    //region Public methods
    public final String getDeviceId() {
        // Returns an empty string when the telephony manager is unset, that is before start or
        // after stop, or when the permission is missing.
        String deviceId = "";
        if (telephonyManager != null) {
            try {
                deviceId = telephonyManager.getDeviceId();
            } catch (SecurityException e) {
                Logger.warn(TAG, "No permission. ex: " + e.getMessage());
            }
        }
        return deviceId;
    }
    //endregion

    //region Private NetworkContextMonitor methods
    private void notifyIfChanged(boolean force) {
        // All three updates must run, so the non-short-circuit operator is used.
        boolean bChanged = updateSimState() | updateNetworkState() | updateWifiState();

        // Listeners are notified when force is true, and otherwise only when one of the three
        // updates reported a change.
        if (bChanged || force) {
            // The listeners lock is held for the whole loop so the list cannot change while it is
            // walked. Every registered listener must implement NetworkListener, since each one is
            // cast before the call.
            synchronized (listeners) {
                if (listeners.size() > 0) {
                    for (EventCallback listener : listeners) {
                        NetworkListener networkContextListener = (NetworkListener) listener;
                        networkContextListener.onNetworkChanged();
                    }
                }
            }
        }

    }

    private void handleTetherIntent(Intent intent) {
        // The tetherArray extra lists the interfaces tethered now. A missing extra is treated as
        // an empty list, which clears both tether flags below.
        ArrayList<String> active = intent.getStringArrayListExtra("tetherArray");
        if (active == null)
            active = new ArrayList<>();

        // Reset tethering state.
        boolean usbTethered = false;
        String usbInterface = null;
        boolean wifiTethered = false;
        String wifiInterface = null;

        // Find USB tethered interface.
        for (String tmpIface : active) {
            // Takes the first active interface that matches any USB pattern. For example, with the
            // active list rndis0, wlan0 and the pattern rndis.*, usbInterface becomes rndis0.
            for (String regex : usbTetherRegexs) {
                if (tmpIface.matches(regex)) {
                    usbTethered = true;
                    usbInterface = tmpIface;
                    break;
                }
            }
            if (usbTethered) break;
        }

        // Find Wi-Fi tethered interface.
        for (String tmpIface : active) {
            for (String regex : wifiTetherRegexs) {
                if (tmpIface.matches(regex)) {
                    wifiTethered = true;
                    wifiInterface = tmpIface;
                    break;
                }
            }
            if (wifiTethered) break;
        }

        // Update the local cache variables.
        networkState.usbTethered = usbTethered;
        // All four fields are overwritten on every tether intent, so an interface that stopped
        // tethering is cleared rather than kept.
        networkState.usbInterface = usbInterface;
        networkState.wifiTethered = wifiTethered;
        networkState.wifiInterface = wifiInterface;

        // Notify listeners.
        notifyTetherChanged();
    }

    /**
     * Gets the interface regular expressions for tethering on the current device.
     *
     * @param methodName The name of the method to invoke for a specific tethering type.
     */
    private String[] getTetherRegexs(String methodName) {
        // This empty default is returned whenever the method is missing or the call throws. That
        // includes a result that is not a String array, which the final handler catches.
        String[] regexs = {};

        Method method = null;
        try {
            // Looked up with no parameters on the runtime class of the manager. A missing method
            // is only logged.
            method = connectivityManager.getClass().getMethod(methodName);
        } catch (NoSuchMethodException e) {
            Logger.errorMessage(TAG, methodName + " NoSuchMethodException: " + e.getMessage());
        }
        if (method != null) {
            try {
                regexs = (String[]) method.invoke(connectivityManager);
            } catch (IllegalArgumentException e) {
                Logger.errorMessage(TAG, methodName + " IllegalArgumentException: " + e.getMessage());
            } catch (IllegalAccessException e) {
                Logger.errorMessage(TAG, methodName + " IllegalAccessException: " + e.getMessage());
            } catch (InvocationTargetException e) {
                Logger.errorMessage(TAG, methodName + " InvocationTargetException: " + e.getMessage());
            } catch (Exception e) {
                Logger.errorMessage(TAG, methodName + " Exception: " + e.getMessage());
            }
        }

        return regexs;
    }

    /**
     * Updates network state.
     *
     * @return True if the network type, connection, roaming state or network cell changed.
     */
    private boolean updateNetworkState() {
        // Holding the networkState lock keeps this update from interleaving its writes with the
        // SIM and Wi-Fi updates. The starting MCC and MNC come from the cached getters, so they
        // fall back to stored settings or -1.
        synchronized (this.networkState) {
            NetworkType tmpType = NetworkType.fromCode(telephonyManager.getNetworkType());
            String tmpCarrierName = telephonyManager.getNetworkOperatorName();
            String tmpCountryIso = telephonyManager.getNetworkCountryIso();
            String tmpOperator = telephonyManager.getNetworkOperator().trim();
            String tmpNetworkMcc = getMcc();
            String tmpNetworkMnc = getMnc();
            boolean tmpRoaming = isRoaming();
            boolean tmpConnected = false;

            // A change of network type alone is enough to make the method return true.
            boolean changed = tmpType != networkState.networkType;

            // Operator is MCC followed by MNC.
            if (!TextUtils.isEmpty(tmpOperator) && TextUtils.isDigitsOnly(tmpOperator)) {
                int operatorLength = tmpOperator.length();
                // Accepts 4 to 6 digits. For example, operator 310260 gives MCC 310 and MNC 260.
                // Other lengths keep the cached MCC and MNC.
                if (operatorLength > 3 && operatorLength < 7) {
                    tmpNetworkMcc = tmpOperator.substring(0, 3);
                    tmpNetworkMnc = tmpOperator.substring(3, operatorLength);
                }
            }

            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // A value of -1, whether stored or the default, makes the MCC invalid, which turns off
            // the numeric MCC roaming fallback below.
            boolean bValidMcc = Integer.parseInt(tmpNetworkMcc) > 0;

            if (activeNetworkInfo != null) {
                int activeType = activeNetworkInfo.getType();
                // Only mobile-family and WiMAX active networks count as a mobile connection.
                // Wi-Fi, other types, or no active network leave tmpConnected false.
                switch (activeType) {
                    case ConnectivityManager.TYPE_MOBILE:
                    case ConnectivityManager.TYPE_MOBILE_MMS:
                    case ConnectivityManager.TYPE_MOBILE_SUPL:
                    case ConnectivityManager.TYPE_MOBILE_DUN:
                    case ConnectivityManager.TYPE_MOBILE_HIPRI:
                    case ConnectivityManager.TYPE_WIMAX:
                        tmpConnected = true;
                        break;
                    default:
                        break;
                }
            }

            // Roaming reported by the active network wins. Otherwise roaming means the network
            // country differs from the SIM country: a network country of de with a SIM country of
            // us is roaming. With no country known, the numeric network and SIM MCCs are compared.
            // If neither test applies, the previous roaming value is kept.
            if (activeNetworkInfo != null && activeNetworkInfo.isRoaming()) {
                tmpRoaming = true;
            } else {
                if (TextUtils.isEmpty(tmpCountryIso)) {
                    tmpCountryIso = getCountryIso();
                }

                if (!TextUtils.isEmpty(tmpCountryIso)) {
                    tmpRoaming = !tmpCountryIso.equalsIgnoreCase(networkState.simCountryIso);
                } else if (bValidMcc && StringUtils.isNumeric(networkState.simMcc)) {
                    int numMcc = Integer.parseInt(tmpNetworkMcc);
                    int simMcc = Integer.parseInt(networkState.simMcc);
                    tmpRoaming = numMcc != simMcc;
                }
            }

            // Both comparisons are taken before the state is written, so they see the previous
            // values. isRoaming falls back to the stored setting while roaming was never set.
            boolean connectedChanged = networkState.connected != tmpConnected;
            boolean updateRoaming = isRoaming() != tmpRoaming;

            networkState.networkType = tmpType;
            networkState.operatorName = tmpCarrierName;
            networkState.connected = tmpConnected;
            // Each value is saved only when it differs from the current cached-or-stored value.
            // This keeps the stored settings in step as the fallback for later reads.
            if (isRoaming() != tmpRoaming) {
                networkState.roaming = tmpRoaming;
                trackingContext.getStoreDao().putSetting("last_known_roaming_state", String.valueOf(tmpRoaming));
            }
            if (!TextUtils.equals(tmpNetworkMcc, getMcc())) {
                networkState.mcc = tmpNetworkMcc;
                trackingContext.getStoreDao().putSetting("last_known_network_mcc", tmpNetworkMcc);
            }
            if (!TextUtils.equals(tmpNetworkMnc, getMnc())) {
                networkState.mnc = tmpNetworkMnc;
                trackingContext.getStoreDao().putSetting("last_known_network_mnc", tmpNetworkMnc);
            }
            if (!TextUtils.equals(tmpCountryIso, getCountryIso())) {
                networkState.countryIso = tmpCountryIso;
                trackingContext.getStoreDao().putSetting("last_known_network_country_iso", tmpCountryIso);
            }

            // Compute the new mobile network object.
            MobileNetwork tmpCell = null;
            // The cell is built from the merged MCC, MNC and country just written. This happens
            // only when a subscriber ID exists and the MCC is a positive number. A non-numeric MNC
            // becomes -1, so MCC 262 with no usable MNC looks up network 262/-1.
            String tmpCellMcc = getMcc();
            String tmpCellMnc = getMnc();
            String tmpCellCountryIso = getCountryIso();
            if (networkState.subscriberId != null) {
                if (StringUtils.isNumeric(tmpCellMcc) && Integer.valueOf(tmpCellMcc) > 0) {
                    if (!StringUtils.isNumeric(tmpCellMnc)) {
                        tmpCellMnc = "-1";
                    }
                    tmpCell = this.findOrCreateCell(tmpCellMcc, tmpCellMnc, tmpCellCountryIso);
                }
            }

            boolean cellChanged = false;
            // A null cell never replaces networkCell, so losing the subscriber ID or MCC keeps the
            // last cell and does not count as a change.
            if (tmpCell != null && tmpCell.equals(networkCell) == false) {
                networkCell = tmpCell;
                cellChanged = true;
            }

            // A change of operator name alone never makes this return true.
            return cellChanged || changed || connectedChanged || updateRoaming;
        }
    }

    /**
     * Updates wi-fi state.
     *
     * @return True if the current access point changed.
     */
    private boolean updateWifiState() {
        synchronized (this.networkState) {
            String tmpBssid = null;
            String tmpSsid = null;
            boolean tmpWifiConnected = false;

            // Get active Wi-Fi connection info.
            WifiInfo wi = wifiManager.getConnectionInfo();

            if (wi != null) {
                // Without connection info, BSSID and SSID both stay null, and the access point is
                // treated as gone below.
                tmpBssid = wi.getBSSID();
                tmpSsid = wi.getSSID();
                NetworkInfo nwInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (nwInfo != null) {
                    tmpWifiConnected = nwInfo.isConnected();
                }
            }

            // Update Wi-Fi state variables.
            networkState.bssid = tmpBssid;
            networkState.ssid = tmpSsid;
            networkState.wifiTested = false;
            networkState.wifiConnected = tmpWifiConnected;

            final PersistentStoreDao storeDao = trackingContext.getStoreDao();
            String bssid = networkState.bssid;
            String ssid = networkState.ssid;
            boolean connected = networkState.wifiConnected;

            ServiceTable accessPoint;
            boolean bAccessPointChanged;

            // No BSSID means no access point. A change is reported only if a point was known
            // before.
            if (TextUtils.isEmpty(bssid)) {
                bAccessPointChanged = wifiPoint != null;
                accessPoint = null;
            } else {
                // A null SSID is used as an empty string, so the lookup and any new record use the
                // same value.
                if (ssid == null) {
                    ssid = "";
                }
                accessPoint = storeDao.findAccessPoint(bssid, ssid);
                // If the access point does not exist in the storage, create one.
                if (accessPoint == null) {
                    accessPoint = new ServiceTable();
                    accessPoint.bssid = bssid;
                    accessPoint.ssid = ssid;
                }

                // Points already marked accessible are neither retested nor saved here. Otherwise,
                // while connected, the point is marked accessible and saved if a stored point with
                // the same SSID is accessible. Failing that, a request starts unless one for this
                // BSSID is pending. While disconnected, the point is just saved.
                if (!accessPoint.accessible) {
                    if (connected) {
                        ServiceTable sameSsidPoint = storeDao.findAccessPointBySsid(accessPoint.ssid == null ? "" : accessPoint.ssid);
                        if (sameSsidPoint != null && sameSsidPoint.accessible) {
                            accessPoint.accessible = true;
                            saveAccessPoint(storeDao, accessPoint);
                        } else if (pendingWifiPoint == null || !StringUtils.equalsNullSafe(pendingWifiPoint.bssid, accessPoint.bssid)) {
                            // Test the access point asynchronously; one test is pending per BSSID.
                            final ServiceTable testedPoint = accessPoint;
                            // Set before sending, so calls made during the request skip a
                            // duplicate test for this BSSID. The point is saved as inaccessible
                            // until a response says otherwise.
                            pendingWifiPoint = testedPoint;
                            testedPoint.accessible = false;
                            saveAccessPoint(storeDao, testedPoint);
                            // The callbacks below run after updateWifiState has returned. They
                            // write testedPoint and pendingWifiPoint without holding the
                            // networkState lock.
                            HttpRequests.sendRequest(Constants.requestMethod, "wifi-check.example",
                                    "invalid_url_for_testing_public_wifi_access_points",
                                    ApiKeyUtil.getApiKey(getContext()), new ResponseHandler() {
                                        @Override
                                        public final void onSuccess(int statusCode, byte[] responseString) {
                                            // On success, accessibility is decided from the
                                            // response body.
                                            testedPoint.accessible = isAccessible(responseString);
                                            saveAccessPoint(storeDao, testedPoint);
                                            pendingWifiPoint = null;
                                        }

                                        @Override
                                        public final void onFailure(int statusCode, byte[] responseString) {
                                            // Status codes 300 to 399 are judged by their body,
                                            // like a success. Every other failure status marks the
                                            // point inaccessible. In both cases the pending marker
                                            // is cleared so the BSSID can be tested again.
                                            if (statusCode >= 300 && statusCode < 400) {
                                                testedPoint.accessible = isAccessible(responseString);
                                                saveAccessPoint(storeDao, testedPoint);
                                            } else {
                                                testedPoint.accessible = false;
                                                saveAccessPoint(storeDao, testedPoint);
                                            }
                                            pendingWifiPoint = null;
                                        }

                                        // Any response other than the expected one counts as accessible.
                                        private boolean isAccessible(byte[] responseString) {
                                            // Returns false only when the body exactly equals the
                                            // expected response. A null, empty or different body
                                            // gives true.
                                            boolean accessible = false;
                                            String strResponse = null;
                                            try {
                                                if (responseString != null) {
                                                    strResponse = new String(responseString, "UTF-8");
                                                }
                                                if (strResponse != null && !strResponse.isEmpty() && strResponse.equals(Constants.expectedResponse)) {
                                                    return accessible;
                                                }
                                                accessible = true;
                                            } catch (UnsupportedEncodingException e) {
                                                Logger.errorMessage(TAG, "Caught an exception. ex: " + e.getMessage());
                                            }
                                            return accessible;
                                        }
                                    });
                        }
                    } else {
                        saveAccessPoint(storeDao, accessPoint);
                    }
                }
                // The new point is compared with the previous one before wifiPoint is replaced
                // below.
                bAccessPointChanged = !accessPoint.equals(wifiPoint);
            }

            // Store accessPoint to the instance variables.
            wifiPoint = accessPoint;

            return bAccessPointChanged;
        }
    }

    /**
     * Updates SIM state and creates related objects and distributes notification.
     *
     * @return True if one or more values changed.
     */
    private boolean updateSimState() {
        // The temporary values stay null unless the SIM is ready and has an operator of at least
        // five characters.
        boolean changed = false;
        String tmpSubscriberId = null;
        String tmpPhoneNumber = null;
        String tmpSimMcc = null;
        String tmpSimMnc = null;
        String tmpOperatorName = null;
        String tmpCountryIso = null;
        boolean tmpSimReady = false;

        synchronized (this.networkState) {
            // Gather sim state if state is ready.
            if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                String tmpOperator = telephonyManager.getSimOperator();
                // The SIM operator is the MCC followed by the MNC, so 310410 gives MCC 310 and MNC
                // 410. Shorter values leave the SIM marked not ready.
                if (!TextUtils.isEmpty(tmpOperator) && tmpOperator.length() >= 5) {
                    tmpSimMcc = tmpOperator.substring(0, 3);
                    tmpSimMnc = tmpOperator.substring(3, tmpOperator.length());
                    tmpOperatorName = telephonyManager.getSimOperatorName();
                    tmpCountryIso = telephonyManager.getSimCountryIso();
                    try {
                        tmpSubscriberId = telephonyManager.getSubscriberId();
                    } catch (SecurityException se) {
                        Logger.warn(TAG, "No permission. ex: " + se.getMessage());
                        tmpSubscriberId = null;
                    }
                    if (tmpSubscriberId == null || tmpSubscriberId.isEmpty()) {
                        // Without a readable subscriber ID, a composite ID built from the MCC and
                        // MNC is used, so subscriberId is non-null whenever the SIM is ready.
                        tmpSubscriberId = SystemUtil.buildCompositeId(tmpSimMcc, tmpSimMnc);
                    }
                    try {
                        tmpPhoneNumber = telephonyManager.getLine1Number();
                    } catch (SecurityException se) {
                        // A permission failure gives an empty number rather than null, so a hash
                        // is still computed for it below.
                        tmpPhoneNumber = "";
                        Logger.warn(TAG, "No permission. ex: " + se.getMessage());
                    }
                    tmpSimReady = true;
                }
            }

            boolean simCellChanged = false;
            networkState.simReady = tmpSimReady;
            // When the SIM is not ready the previous subscriber fields are kept, so the subscriber
            // lookup below still uses the last ID.
            if (tmpSimReady) {
                networkState.subscriberId = tmpSubscriberId;
                networkState.phoneNumber = tmpPhoneNumber;
                networkState.simMcc = tmpSimMcc;
                networkState.simMnc = tmpSimMnc;
                networkState.simOperatorName = tmpOperatorName;
                networkState.simCountryIso = tmpCountryIso;
                networkState.simReady = tmpSimReady;

                // Determine the new network object.
                MobileNetwork tmpNetwork = findOrCreateCell(networkState.simMcc, networkState.simMnc, networkState.simCountryIso);

                // Update the value when changed.
                if (!tmpNetwork.equals(simCell)) {
                    simCell = tmpNetwork;
                    simCellChanged = true;
                }
            }

            PersistentStoreDao storeDao = trackingContext.getStoreDao();

            String subscriberId = null;
            String phoneNumber = null;

            if (networkState.subscriberId != null) {
                subscriberId = networkState.subscriberId;
                phoneNumber = networkState.phoneNumber;
            }

            // Without a subscriber ID, the last stored hashed ID is reused, falling back to -1.
            // The value -1 marks an unknown subscriber in all the checks below.
            String hashedImsi = (subscriberId != null) ? SystemUtil.sha256Hex(subscriberId) :
                    storeDao.getSetting("last_known_subscriber_id", "-1");

            String hashedPhoneNumber = (phoneNumber != null) ? SystemUtil.sha256Hex(phoneNumber) : "-1";

            // A second digest of the same ID is kept on the subscriber and compared to detect an
            // ID change on an existing record.
            String newMd5HashedId = (subscriberId != null) ? SystemUtil.digestToHex(subscriberId) : "-1";
            boolean newSim = false;
            boolean bSubscriberIdChanged = false;

            // An unknown hashed ID creates and stores a subscriber linked to simCell. Only a real
            // ID counts as a new SIM, so a -1 record never triggers a SIM-change notification.
            MobileSubscriber tmpSubscriber = storeDao.findSubscriber(hashedImsi);
            if (tmpSubscriber == null) {
                tmpSubscriber = new MobileSubscriber();
                tmpSubscriber.setHashedImsi(hashedImsi);
                tmpSubscriber.setHashedPhoneNumber(hashedPhoneNumber);
                tmpSubscriber.mobileNetwork = simCell;
                tmpSubscriber.md5HashedImsi = newMd5HashedId;

                // Store new value.
                storeDao.upsertSubscriber(tmpSubscriber, true);

                // A valid subscriber that was not stored yet is a new SIM.
                if (!hashedImsi.equals("-1"))
                    newSim = true;
            } else {
                // Check for a change in subscriber id, only if we actually have a valid one.
                String subId = storeDao.getSetting("subscriber_id", null);
                // The stored subscriber_id setting holds the ID last recorded by the notification
                // step. A real ID that differs from it marks a SIM change.
                if (!hashedImsi.equals("-1") && !hashedImsi.equals(subId))
                    bSubscriberIdChanged = true;

                // Check for a change in MD5 subscriber id.
                if (!newMd5HashedId.equals("-1") && !newMd5HashedId.equals(tmpSubscriber.md5HashedImsi)) {
                    tmpSubscriber.md5HashedImsi = newMd5HashedId;

                    // Save the new object.
                    storeDao.updateSubscriber(tmpSubscriber);

                    bSubscriberIdChanged = true;
                }
            }

            // Check if subscriber has changed.
            boolean subscriberChanged = false;
            if (!tmpSubscriber.equals(subscriber)) {
                subscriber = tmpSubscriber;
                subscriberChanged = true;
            }

            // If new subscriber created, or a changed subscriber id found then notify sim change.
            if (newSim || bSubscriberIdChanged) {
                // subscriber_id is written even for -1, but the last-known ID and the notification
                // only happen for a real ID. For example, a first real SIM gives newSim true and a
                // NewSim event.
                storeDao.putSetting("subscriber_id", hashedImsi);
                if (!hashedImsi.equals("-1")) {
                    storeDao.putSetting("last_known_subscriber_id", hashedImsi);
                    notifySimChanged(newSim);
                }
            }

            // The return value reflects only the SIM cell and subscriber entity. SIM changes are
            // announced separately through notifySimChanged.
            if (simCellChanged || subscriberChanged) {
                changed = true;
            }
            return changed;
        }
    }

    /**
     * Finds network for corresponding MCC and MNC, or creates a new one and stores it.
     */
    private MobileNetwork findOrCreateCell(String mcc, String mnc, String isoCountryCode) {
        // Keyed on MCC and MNC. A non-null country that differs from the stored one updates the
        // record, while a null country never overwrites it.
        MobileNetwork tmpCell;

        // Get MNO from storage.
        PersistentStoreDao storeDao = trackingContext.getStoreDao();
        tmpCell = storeDao.findNetwork(mcc, mnc);

        // If the MCC and MNC do not exist, create it.
        if (tmpCell == null) {
            tmpCell = new MobileNetwork();
            tmpCell.mcc = mcc;
            tmpCell.mnc = mnc;
            tmpCell.isoCountryCode = isoCountryCode;

            // Save the information to storage.
            storeDao.insertNetwork(tmpCell);
        }

        // Otherwise, MNO did exist,
        // and if the country iso changes,
        // the country iso gets updated and saved in storage.
        else if (isoCountryCode != null && !isoCountryCode.equals(tmpCell.isoCountryCode)) {
            tmpCell.isoCountryCode = isoCountryCode;
            storeDao.updateNetwork(tmpCell);
        }

        return tmpCell;
    }

    static void saveAccessPoint(PersistentStoreDao storeDao, ServiceTable accessPoint) {
        // An id of 0 marks a record that has not been inserted yet. Any other id updates the
        // existing row.
        if (accessPoint.id == 0) {
            storeDao.insertAccessPoint(accessPoint);
        } else {
            storeDao.updateAccessPoint(accessPoint);
        }
    }

    //endregion

    //region Notification methods

    /**
     * Centralized notification method for SIM changes.
     */
    private void notifySimChanged(boolean newSim) {
        // A check-in event is stored only while the tracking context is not ready. Listeners are
        // notified in either case.
        if (!trackingContext.isReady()) {
            TrackingEvent trackingEvent = null;
            // Do we have a new SIM card?
            if (newSim)
                trackingEvent = TrackingEvent.NewSim;
            else
                trackingEvent = TrackingEvent.SimChange;

            trackingContext.getStoreDao().insertCheckIn(trackingEvent);
        }

        synchronized (listeners) {
            if (listeners.size() > 0) {
                for (EventCallback listener : listeners) {
                    NetworkListener networkContextListener = (NetworkListener) listener;
                    networkContextListener.onSimChanged(newSim);
                }
            }
        }
    }

    /**
     * Centralized notification method for tether changes.
     */
    private void notifyTetherChanged() {
        synchronized (this.listeners) {
            if (this.listeners.size() > 0) {
                for (EventCallback listener : this.listeners) {
                    NetworkListener networkContextListener = (NetworkListener) listener;
                    networkContextListener.onTetherChanged();
                }
            }
        }
    }

    //endregion

    //region Boolean state tests

    /**
     * True when either a mobile network or Wi-Fi is connected.
     */
    public final boolean isConnected() {
        // Combines the mobile flag set by updateNetworkState with the Wi-Fi flag set by
        // updateWifiState.
        return networkState.connected || networkState.wifiConnected;
    }

    public final boolean isRoaming() {
        // Until a roaming value has been computed, the stored last_known_roaming_state setting is
        // used.
        Boolean roaming = this.networkState.roaming;
        if (roaming == null)
            roaming = this.trackingContext.getStoreDao().getBooleanSetting("last_known_roaming_state");
        return roaming;
    }

    //endregion

    //region Convenient property getters

    public final String getCountryIso() {
        // Empty live values fall back to stored settings. The defaults are an empty string for the
        // country and -1 for the MCC and MNC, which the update code treats as unknown.
        String countryIso = networkState.countryIso;
        return TextUtils.isEmpty(countryIso) ? trackingContext.getStoreDao().getSetting("last_known_network_country_iso", "") : countryIso;
    }

    private String getMcc() {
        String networkMcc = networkState.mcc;
        return TextUtils.isEmpty(networkMcc) ? trackingContext.getStoreDao().getSetting("last_known_network_mcc", "-1") : networkMcc;
    }

    private String getMnc() {
        String networkMnc = networkState.mnc;
        return TextUtils.isEmpty(networkMnc) ? trackingContext.getStoreDao().getSetting("last_known_network_mnc", "-1") : networkMnc;
    }
    //endregion
}
