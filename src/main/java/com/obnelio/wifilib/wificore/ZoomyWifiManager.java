/*
 * A process-wide singleton, registered on the application context, turns Wi-Fi broadcasts into a
 * cached access-point list and a current ConnectAccessPoint, and fans them out to its listener
 * lists. A connect stores its password by SSID in pendingPasswords. When the CONNECTED broadcast
 * arrives, connectedAccessPoint attaches that password, a session row opens, and an internet probe
 * runs on a worker thread. Its result comes back on the main handler, where a success stores the
 * network and may upload the password. Downloaded passwords go into the same store that classify
 * reads, so they change the type of each access point on the next scan.
 */
package com.obnelio.wifilib.wificore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.obnelio.commonlib.database.DBService;
import com.obnelio.commonlib.network.OkHttpHelper;
import com.obnelio.commonlib.tools.CommonUtils;
import com.obnelio.commonlib.tools.L;
import com.obnelio.commonlib.tools.PreferenceHelper;
import com.obnelio.commonlib.tools.ThreadManager;
import com.obnelio.wifilib.WifiEvents;
import com.obnelio.wifilib.ZoomyWifiConstant.APCheckResult;
import com.obnelio.wifilib.ZoomyWifiConstant.PrefKey;
import com.obnelio.wifilib.ZoomyWifiConstant.WifiType;
import com.obnelio.wifilib.ZoomyWifiSdk;
import com.obnelio.wifilib.bean.AccessPoint;
import com.obnelio.wifilib.bean.ConnectAccessPoint;
import com.obnelio.wifilib.database.ZoomyDataHelper;
import com.obnelio.wifilib.database.store.APEntity;
import com.obnelio.wifilib.listener.CallbackContext;
import com.obnelio.wifilib.listener.IScanResultListener;
import com.obnelio.wifilib.listener.ISharedPasswordListener;
import com.obnelio.wifilib.listener.IWifiHotListener;
import com.obnelio.wifilib.listener.IspConnctListener;
import com.obnelio.wifilib.utils.JsonUtils;
import com.obnelio.wifilib.utils.Record;
import com.obnelio.wifilib.utils.WifiUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The library's façade: the radio, scans and the list of access points, connections and their
 * internet check, and the shared passwords of the password server. Every callback comes on the
 * main thread.
 */
public class ZoomyWifiManager {

    /** APEntity.category of a hotspot that the server lists as open to all. */
    public static final int CATEGORY_ZOOMY = 1;
    /**
     * The delay between automatic rescans, 15 seconds.
     */
    private static final long SCAN_INTERVAL_MS = 15000;
    private static ZoomyWifiManager instance;

    private final Context context;
    private final WifiWizard wifiWizard;
    private final ZoomyDataHelper dataHelper;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lists let a listener remove itself while a dispatch loop is running.
     */
    private final List<IScanResultListener> scanListeners = new CopyOnWriteArrayList<>();
    private final List<IWifiHotListener> hotListeners = new CopyOnWriteArrayList<>();
    private final List<ISharedPasswordListener> candyListeners = new CopyOnWriteArrayList<>();
    /** Passwords of connections under way, by SSID, with whether the user shares them. */
    private final Map<String, PwdAllowSharePair> pendingPasswords = new HashMap<>();
    /**
     * Always replaced by a new list, never changed in place, so a reader holding the old list sees
     * a consistent snapshot.
     */
    private List<AccessPoint> cacheAccessPoints = new ArrayList<>();
    /**
     * Never null: it is replaced by a new object on each connecting, connected, failed or lost
     * state, and onChecked uses that object identity to drop stale probe results.
     */
    private ConnectAccessPoint currentAP = new ConnectAccessPoint();
    /**
     * Starts false, so rescans do not repeat until setAppForeground(true); startScan itself still
     * scans once.
     */
    private boolean appForeground;
    private boolean scanning;
    /**
     * Limits the wifi.id portal login to one attempt per connection; startSession resets it.
     */
    private boolean portalLoginTried;
    /**
     * -1 means no session row is open.
     */
    private int sessionId = -1;

    /**
     * Receives the outcome of WifiWizard calls and only writes it to the log.
     */
    private final CallbackContext log = new CallbackContext() {
        @Override
        public void success(String message) {
            L.d("WifiWizard", message);
        }

        @Override
        public void error(String message) {
            L.e("WifiWizard", message);
        }
    };

    /**
     * Checks both flags when it fires; startScan posts this runnable again, so the loop continues
     * until scanning stops or the app is in the background when it fires.
     */
    private final Runnable rescan = new Runnable() {
        @Override
        public void run() {
            if (scanning && appForeground) {
                startScan();
            }
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                if (state == WifiManager.WIFI_STATE_DISABLED) {
                    // A disabled radio empties the cache so the old list is no longer returned;
                    // scan listeners are not told here.
                    cacheAccessPoints = new ArrayList<>();
                }
                EventBus.getDefault().post(new WifiEvents.WifiStateChangedEvent(state));
            } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                // The list is rebuilt before dispatch so listeners and getCacheAccessPoint see the
                // same scan.
                cacheAccessPoints = buildAccessPoints();
                dispatchScanResult();
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                // An intent without network info is ignored.
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info != null) {
                    onNetworkStateChanged(info.getDetailedState());
                }
            } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)
                    && intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0) == WifiManager.ERROR_AUTHENTICATING) {
                // Only supplicant changes that carry ERROR_AUTHENTICATING count as a refused
                // password.
                onAuthenticationFailure();
            }
        }
    };

    /**
     * The receiver is registered once, on the application context passed in by getInstance, for
     * the life of the process.
     */
    private ZoomyWifiManager(Context context) {
        this.context = context;
        wifiWizard = new WifiWizard(context);
        dataHelper = new ZoomyDataHelper(context);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        context.registerReceiver(receiver, filter);
    }

    /** The one manager of the process. */
    public static synchronized ZoomyWifiManager getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context stops the singleton from holding an activity.
            instance = new ZoomyWifiManager(context.getApplicationContext());
        }
        return instance;
    }

    //region Radio

    public boolean isWifiEnabled() {
        return wifiWizard.isWifiEnabled();
    }

    public int getWifiState() {
        return wifiWizard.getWifiState();
    }

    public boolean setWifiEnabled(boolean enabled) {
        return wifiWizard.setWifiEnabled(log, enabled);
    }

    //endregion

    //region Scans and the access point list

    /** Scans now and, while the app is in front, again every few seconds until stopScan. */
    public void startScan() {
        // Sets the flag before scanning so the rescan posted below will run; removing any pending
        // rescan first keeps only one loop.
        scanning = true;
        wifiWizard.wifiManager.startScan();
        mainHandler.removeCallbacks(rescan);
        mainHandler.postDelayed(rescan, SCAN_INTERVAL_MS);
    }

    public void stopScan() {
        scanning = false;
        mainHandler.removeCallbacks(rescan);
    }

    /**
     * On return to the front, a running scan loop restarts with a full interval rather than
     * scanning at once; going to the background cancels nothing, because the rescan simply does
     * not run.
     */
    public void setAppForeground(boolean foreground) {
        appForeground = foreground;
        if (foreground && scanning) {
            mainHandler.removeCallbacks(rescan);
            mainHandler.postDelayed(rescan, SCAN_INTERVAL_MS);
        }
    }

    public void addScanResultListener(IScanResultListener listener) {
        scanListeners.add(listener);
    }

    public void removeScanResultListener(IScanResultListener listener) {
        scanListeners.remove(listener);
    }

    public void addWifiHotListener(IWifiHotListener listener) {
        hotListeners.add(listener);
    }

    public void removeWifiHotListener(IWifiHotListener listener) {
        hotListeners.remove(listener);
    }

    public void addCandyListener(ISharedPasswordListener listener) {
        candyListeners.add(listener);
    }

    public void removeCandyListener(ISharedPasswordListener listener) {
        candyListeners.remove(listener);
    }

    /** The access points of the last scan; when there are any, the scan listeners get them again. */
    public List<AccessPoint> getCacheAccessPoint() {
        // Reading the cache also replays it to the scan listeners, but only when it has entries.
        if (!cacheAccessPoints.isEmpty()) {
            dispatchScanResult();
        }
        return new ArrayList<>(cacheAccessPoints);
    }

    public boolean isCacheApEmpty() {
        return cacheAccessPoints.isEmpty();
    }

    /**
     * One copy of the list is shared by all listeners in this round, together with the live
     * currentAP.
     */
    private void dispatchScanResult() {
        List<AccessPoint> aps = new ArrayList<>(cacheAccessPoints);
        for (IScanResultListener listener : scanListeners) {
            listener.onGetScanResult(aps, currentAP);
        }
    }

    /** The scan results, strongest first, one per BSSID, joined with saved configurations and stored passwords. */
    private List<AccessPoint> buildAccessPoints() {
        // A null result from the wizard gives an empty list.
        List<ScanResult> results = wifiWizard.getScanResults();
        List<AccessPoint> aps = new ArrayList<>();
        if (results == null) {
            return aps;
        }
        List<ScanResult> sorted = new ArrayList<>(results);
        // Descending signal, e.g. -50 dBm comes before -70 dBm because -70 - (-50) = -20 puts the
        // -50 entry first.
        Collections.sort(sorted, new Comparator<ScanResult>() {
            @Override
            public int compare(ScanResult a, ScanResult b) {
                return b.level - a.level;
            }
        });
        // Because the list is sorted strongest first, this keeps only the strongest entry of each
        // BSSID.
        List<String> seen = new ArrayList<>();
        for (ScanResult result : sorted) {
            String ssid = WifiUtils.removeDoubleQuotes(result.SSID);
            // SSIDs that WifiUtils.isValidSsid rejects are dropped before their BSSID is recorded.
            if (!WifiUtils.isValidSsid(ssid) || seen.contains(result.BSSID)) {
                continue;
            }
            seen.add(result.BSSID);
            int security = WifiUtils.getSecurity(result);
            // Saved configurations are looked up by the quoted SSID, the form WifiManager uses for
            // them.
            int networkId = wifiWizard.ssidToNetworkId(WifiUtils.convertToQuotedString(ssid));
            aps.add(new AccessPoint(ssid, result.BSSID, security, result.level, networkId,
                    classify(ssid, security, dataHelper.loadAp(result.BSSID))));
        }
        return aps;
    }

    /**
     * Open networks: wifi.id and airport hotspots by name, those the server lists, those whose
     * internet was reached before, then plain open ones. Others: a downloaded password, else the
     * user's.
     */
    static WifiType classify(String ssid, int security, APEntity stored) {
        // Name checks come before stored data, e.g. an open "Airport_Free" becomes AIRPORT_WIFI
        // even when the server lists it.
        if (security == 0) {
            String name = ssid.toLowerCase(Locale.US);
            if (name.contains("wifi.id")) {
                return WifiType.WIFI_ID_WIFI;
            } else if (name.contains("airport")) {
                return WifiType.AIRPORT_WIFI;
            } else if (stored != null && stored.getCategory() == CATEGORY_ZOOMY) {
                return WifiType.ZOOMY_WIFI;
            } else if (stored != null && stored.getIsValid() == 1) {
                return WifiType.FREE_NET_WIFI;
            }
            return WifiType.OPEN_WIFI;
        }
        // A secured network counts as downloaded only with a download time and a non-empty stored
        // password.
        if (stored != null && stored.getLastDownloadTime() > 0 && stored.getPassword() != null
                && !stored.getPassword().isEmpty()) {
            return WifiType.DOWNLOAD_PASSWORD_WIFI;
        }
        return WifiType.PASSWORD_WIFI;
    }

    //endregion

    //region Connections

    public ConnectAccessPoint getCurrentAP() {
        return currentAP;
    }

    /** Joins the network with the password given ("" for an open one); false when it cannot start. */
    public boolean connectNetwork(String ssid, String bssid, int security, String password) {
        return connect(ssid, bssid, security, password, false);
    }

    /** Joins like connectNetwork and, once the password proves right, shares it on the server. */
    public boolean connectShareNetwork(String ssid, String bssid, int security, String password) {
        return connect(ssid, bssid, security, password, true);
    }

    /** Joins with the password downloaded for this BSSID. */
    public boolean connectByCancryPassword(String ssid, String bssid, int security, int networkId) {
        // networkId is not used; only a null stored password or a missing row stops the join, so
        // an empty stored password is still tried.
        APEntity stored = dataHelper.loadAp(bssid);
        if (stored == null || stored.getPassword() == null) {
            return false;
        }
        return connect(ssid, bssid, security, stored.getPassword(), false);
    }

    /** Joins a network saved on the device. */
    public boolean connectByNetworkId(String ssid, String bssid, int security, int networkId) {
        // Clears any password left by an earlier attempt on this SSID, so it is not attached to
        // this connection or shared.
        synchronized (pendingPasswords) {
            pendingPasswords.remove(ssid);
        }
        return wifiWizard.connectNetwork(log, networkId);
    }

    private boolean connect(String ssid, String bssid, int security, String password, boolean share) {
        // Security 3 (EAP) and above cannot be joined with a password here.
        if (security > 2) {
            return false;
        }
        // -1 means the wizard could not add the configuration.
        int networkId = wifiWizard.addNetwork(log, ssid, password, security);
        if (networkId == -1) {
            return false;
        }
        synchronized (pendingPasswords) {
            // Stored before connecting so the CONNECTED broadcast finds it; a newer attempt on the
            // same SSID replaces the older entry.
            pendingPasswords.put(ssid, new PwdAllowSharePair(password, share));
        }
        return wifiWizard.connectNetwork(log, networkId);
    }

    public boolean forgetNetwork(String ssid, String bssid) {
        return wifiWizard.removeNetwork(log, ssid);
    }

    public void disconnectNetwork() {
        wifiWizard.disconnect();
    }

    /** Whether the saved configuration of this network came from a downloaded password. */
    public boolean isConfigSourceNet(String ssidPlusBssid) {
        // Matches on SSID and BSSID joined into one string, taking the first hit; a network
        // missing from the last scan gives false.
        for (AccessPoint ap : cacheAccessPoints) {
            if ((ap.getSsid() + ap.getBssid()).equals(ssidPlusBssid)) {
                return ap.isLocalConfig() && ap.getWifiType() == WifiType.DOWNLOAD_PASSWORD_WIFI;
            }
        }
        return false;
    }

    /**
     * Compares the coarse state from WifiUtils.getState with the state of the current access point
     * to pick which listener event to send.
     */
    private void onNetworkStateChanged(NetworkInfo.DetailedState state) {
        NetworkInfo.State simple = WifiUtils.getState(state);
        boolean wasConnected = WifiUtils.getState(currentAP.getDetailedState()) == NetworkInfo.State.CONNECTED;
        if (simple == NetworkInfo.State.CONNECTED) {
            // Repeated CONNECTED broadcasts are ignored, so the session and the probe start once
            // per connection.
            if (wasConnected) {
                return;
            }
            // A new object makes any probe still running for the previous one stale in onChecked.
            currentAP = connectedAccessPoint();
            currentAP.setDetailedState(state);
            startSession();
            for (IWifiHotListener listener : hotListeners) {
                listener.onWifiConnectedNotCheck(currentAP);
            }
            // Listeners hear of the connection first; the probe answers later through
            // onWifiConnected.
            checkWifiHttpResult();
        } else if (simple == NetworkInfo.State.CONNECTING) {
            currentAP = connectedAccessPoint();
            currentAP.setDetailedState(state);
            for (IWifiHotListener listener : hotListeners) {
                listener.onWifiConnecting(currentAP);
            }
        } else if (state == NetworkInfo.DetailedState.FAILED) {
            ConnectAccessPoint failed = currentAP;
            failed.setDetailedState(state);
            currentAP = new ConnectAccessPoint();
            for (IWifiHotListener listener : hotListeners) {
                listener.onConnectFreeWifiFailure(failed, -1);
            }
        } else if (simple == NetworkInfo.State.DISCONNECTED && wasConnected) {
            ConnectAccessPoint lost = currentAP;
            lost.setDetailedState(state);
            currentAP = new ConnectAccessPoint();
            // The session closes before listeners are told.
            endSession();
            for (IWifiHotListener listener : hotListeners) {
                listener.onWifiDisconnected(lost);
            }
        }
    }

    /**
     * Uses the SSID set by the last CONNECTING state; dropping its pending password keeps a
     * refused password from ever being stored or shared.
     */
    private void onAuthenticationFailure() {
        ConnectAccessPoint refused = currentAP;
        synchronized (pendingPasswords) {
            pendingPasswords.remove(refused.getSsid());
        }
        for (IWifiHotListener listener : hotListeners) {
            listener.onWifiAuthenticationFailure(refused);
        }
    }

    /** The current connection's access point, from the connection info, the last scan and the store. */
    private ConnectAccessPoint connectedAccessPoint() {
        // Without connection info the result is an empty access point.
        WifiInfo info = wifiWizard.getConnectionInfo();
        if (info == null) {
            return new ConnectAccessPoint();
        }
        String ssid = WifiUtils.removeDoubleQuotes(info.getSSID());
        // Open and OPEN_WIFI are defaults until a scanned entry supplies the real security and
        // type.
        ConnectAccessPoint ap = new ConnectAccessPoint(new AccessPoint(ssid, info.getBSSID(), 0, info.getRssi(),
                info.getNetworkId(), WifiType.OPEN_WIFI));
        for (AccessPoint scanned : cacheAccessPoints) {
            // The first scanned entry matching by BSSID or by SSID wins, which is the strongest
            // one because the cache is sorted that way.
            if (scanned.getBssid().equals(info.getBSSID()) || scanned.getSsid().equals(ssid)) {
                ap = new ConnectAccessPoint(new AccessPoint(ssid, info.getBSSID(), scanned.getSecurity(),
                        info.getRssi(), info.getNetworkId(), scanned.getWifiType()));
                break;
            }
        }
        PwdAllowSharePair pair;
        synchronized (pendingPasswords) {
            pair = pendingPasswords.get(ssid);
        }
        APEntity stored = dataHelper.loadAp(info.getBSSID());
        // The pending password takes precedence, then the stored one; null means the password is
        // unknown.
        ap.setPassword(pair != null ? pair.password : stored != null ? stored.getPassword() : null);
        ap.setApTag(stored != null ? stored.getApTag() : 0);
        return ap;
    }

    /**
     * Checks the current connection's internet on the server's probe, which answers 204: SUCCESS,
     * LOGIN when a portal answers instead, TIMEOUT, or FAIL. Listeners get onWifiConnected.
     */
    public void checkWifiHttpResult() {
        // Captured so the result is applied only to this connection object.
        final ConnectAccessPoint checked = currentAP;
        // When not connected, no probe runs and listeners get no callback.
        if (WifiUtils.getState(checked.getDetailedState()) != NetworkInfo.State.CONNECTED) {
            return;
        }
        // The probe does network I/O, so it runs on a worker thread and posts its result to the
        // main handler.
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                final APCheckResult result = probe();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onChecked(checked, result);
                    }
                });
            }
        });
    }

    private APCheckResult probe() {
        HttpURLConnection connection = null;
        try {
            // Redirects are not followed, so a portal's 3xx answer counts as LOGIN; any code other
            // than 204, even 200, gives LOGIN, and each timeout is 8 seconds.
            connection = (HttpURLConnection) new URL(ZoomyWifiSdk.getServerUrl("/generate_204")).openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            return connection.getResponseCode() == 204 ? APCheckResult.SUCCESS : APCheckResult.LOGIN;
        } catch (SocketTimeoutException e) {
            return APCheckResult.TIMEOUT;
        } catch (IOException e) {
            return APCheckResult.FAIL;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void onChecked(ConnectAccessPoint checked, APCheckResult result) {
        // A result for a connection that has since been replaced is dropped without any callback.
        if (checked != currentAP) {
            return;
        }
        checked.setApCheckResult(result);
        if (result == APCheckResult.SUCCESS) {
            rememberWorkingNetwork(checked);
        } else if (result == APCheckResult.LOGIN && checked.getWifiType() == WifiType.WIFI_ID_WIFI && !portalLoginTried) {
            // A wifi.id portal logs in by itself when its page is followed to the end.
            portalLoginTried = true;
            // Loads the probe address in a web view and probes again when loading finishes, so
            // listeners get onWifiConnected now with LOGIN and again with the new result.
            WifiConncetWebviewHelper.newWebviewHelper(context).connect(ZoomyWifiSdk.getServerUrl("/generate_204"),
                    new IspConnctListener() {
                        @Override
                        public void onWebviewLoadFinish() {
                            checkWifiHttpResult();
                        }
                    });
        }
        // An unknown password is reported as "".
        String password = checked.getPassword() == null ? "" : checked.getPassword();
        for (IWifiHotListener listener : hotListeners) {
            // The ordinal follows the enum order, e.g. WIFI_ID_WIFI is 4.
            listener.onWifiConnected(checked, password, checked.getWifiType().ordinal());
        }
    }

    /** Stores that the network works, with its password, and shares the password when the user asked to. */
    private void rememberWorkingNetwork(ConnectAccessPoint ap) {
        // A network not stored yet gets a new row holding only its BSSID and SSID.
        APEntity entity = dataHelper.loadOrCreateAp(ap.getBssid(), ap.getSsid());
        entity.setSecurity(ap.getSecurity());
        entity.setIsValid(1);
        entity.setLocalConnectCount(entity.getLocalConnectCount() + 1);
        PwdAllowSharePair pair;
        synchronized (pendingPasswords) {
            // The pending password is used only once; the next connection to this SSID finds none.
            pair = pendingPasswords.remove(ap.getSsid());
        }
        // An empty password, as on an open network, does not overwrite one already stored.
        if (pair != null && !pair.password.isEmpty()) {
            entity.setPassword(pair.password);
        }
        Location location = lastLocation();
        if (location != null) {
            entity.setLatitude(location.getLatitude());
            entity.setLongitude(location.getLongitude());
        }
        dataHelper.saveAp(entity);
        // Uploads only when the join came from connectShareNetwork.
        if (pair != null && pair.allowed) {
            uploadPassword(entity, ap);
        }
    }

    /**
     * Tries GPS first, then the network provider; a missing permission or provider gives null, and
     * the row keeps its old coordinates.
     */
    private Location lastLocation() {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return gps != null ? gps : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private void uploadPassword(final APEntity entity, final ConnectAccessPoint ap) {
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject();
                    body.put("ssid", entity.getSSID());
                    body.put("bssid", entity.getBSSID());
                    body.put("password", entity.getPassword());
                    body.put("security", entity.getSecurity());
                    body.put("latitude", entity.getLatitude());
                    body.put("longitude", entity.getLongitude());
                    body.put("language", Locale.getDefault().getLanguage());
                    String answer = OkHttpHelper.getInstance().post(ZoomyWifiSdk.getServerUrl("/wifi/share"), body.toString());
                    // The upload counts only when the answer's "ret" is 0, and a missing "ret"
                    // reads as -1; apTag 1 then makes isShareAvaliable false for this network.
                    if (answer != null && new JSONObject(answer).optInt("ret", -1) == 0) {
                        entity.setHasUpload(true);
                        entity.setLastUploadTime(System.currentTimeMillis());
                        entity.setApTag(1);
                        dataHelper.saveAp(entity);
                    }
                } catch (IOException | JSONException e) {
                    // Failures are only logged; nothing retries the upload.
                    L.e(e);
                }
            }
        });
    }

    //endregion

    //region Shared passwords

    /**
     * Asks the server for the shared passwords of the scanned networks that need one; false when no
     * lookup starts (nothing to ask for), else the password listeners are told how it ended.
     */
    public boolean downloadPasswordForScanAp() {
        // Asks for secured networks and plain open ones; open networks already known as wifi.id,
        // airport, server-listed or working are left out.
        final List<String> bssids = new ArrayList<>();
        for (AccessPoint ap : cacheAccessPoints) {
            if (ap.getSecurity() != 0 || ap.getWifiType() == WifiType.OPEN_WIFI) {
                bssids.add(ap.getBssid());
            }
        }
        // With nothing to ask for, no thread starts and listeners hear nothing.
        if (bssids.isEmpty()) {
            return false;
        }
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    JSONObject body = new JSONObject().put("bssids", new JSONArray(bssids));
                    String answer = OkHttpHelper.getInstance().post(ZoomyWifiSdk.getServerUrl("/wifi/passwords"), body.toString());
                    // A null answer is reported as the failure "no answer".
                    if (answer == null) {
                        error = "no answer";
                    } else {
                        storeDownloadedPasswords(new JSONObject(answer).getJSONArray("list"));
                    }
                } catch (IOException | JSONException e) {
                    // String.valueOf turns a null exception message into "null".
                    error = String.valueOf(e.getMessage());
                }
                final String failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Every password listener gets the same outcome.
                        for (ISharedPasswordListener listener : candyListeners) {
                            if (failure == null) {
                                listener.onGetPasswordSuccess();
                            } else {
                                listener.onGetPasswordFail(failure);
                            }
                        }
                    }
                });
            }
        });
        return true;
    }

    /**
     * A list entry without "bssid" throws and stops the loop, but rows already saved stay.
     */
    private void storeDownloadedPasswords(JSONArray list) throws JSONException {
        long now = System.currentTimeMillis();
        for (int i = 0; i < list.length(); i++) {
            JSONObject shared = list.getJSONObject(i);
            APEntity entity = dataHelper.loadOrCreateAp(shared.getString("bssid"), shared.optString("ssid"));
            String password = shared.optString("password", "");
            // Flags a changed password, e.g. stored "abc" and downloaded "abc" give false.
            boolean changed = !password.equals(entity.getPassword());
            entity.setPassword(password);
            entity.setSecurity(shared.optInt("security", entity.getSecurity()));
            // An entry without a password marks a hotspot the server lists as open to all, which
            // classify reads as ZOOMY_WIFI.
            entity.setCategory(password.isEmpty() ? CATEGORY_ZOOMY : 0);
            entity.setLastDownloadTime(now);
            entity.setIsNewPasswordForEvent(changed);
            entity.setIsValid(1);
            dataHelper.saveAp(entity);
        }
    }

    //endregion

    //region Sessions

    /** Opens a session row for the connection and records the traffic counters at its start. */
    private void startSession() {
        // Starts each connection with a fresh portal attempt and opens a row with the id from the
        // WIFI_UID setting, 1 when it is unset.
        portalLoginTried = false;
        sessionId = PreferenceHelper.getInt(PrefKey.WIFI_UID, 1);
        DBService.getInstance(context).insertSession(sessionId, currentAP.getSsid(), currentAP.getBssid(),
                CommonUtils.getCurrentDateString());
        new Record(context).getValue(0, sessionId);
    }

    /** Records the counters at the session's end and uploads the ended sessions. */
    private void endSession() {
        // Without an open session there is nothing to close or upload.
        if (sessionId == -1) {
            return;
        }
        // The id is cleared before the upload thread starts, so a new connection can open its own
        // session right away.
        new Record(context).getValue(1, sessionId);
        sessionId = -1;
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                DBService db = DBService.getInstance(context);
                String json = JsonUtils.getJson(context, db.getFinishedSessions()).toString();
                try {
                    // Finished sessions are deleted only after a non-null answer, so after a
                    // failed upload they are sent again when the next session ends.
                    if (OkHttpHelper.getInstance().post(ZoomyWifiSdk.getServerUrl("/wifi/sessions"), json) != null) {
                        db.deleteFinishedSessions();
                    }
                } catch (IOException e) {
                    L.d(e);
                }
            }
        });
    }

    //endregion
}
