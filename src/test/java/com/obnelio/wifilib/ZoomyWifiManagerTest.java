/*
 * Drives the Wi-Fi manager end to end under Robolectric. The shadowed WifiManager plays the radio
 * through scan results and network-state broadcasts. A local WifiServer, whose host is written to
 * preferences, answers the manager's internet checks and collects uploaded sessions. setUp
 * registers listeners that append each scan list to scans and each hot-spot callback to events as
 * a short string, so the tests assert on order by index. Broadcasts are handled by idling the main
 * looper, and waitFor polls for results that arrive later, such as the HTTP check and the session
 * upload.
 */
package com.obnelio.wifilib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obnelio.Singletons;
import com.obnelio.commonlib.tools.PreferenceHelper;
import com.obnelio.stubserver.WifiServer;
import com.obnelio.wifi.AppFixture;
import com.obnelio.wifilib.ZoomyWifiConstant.APCheckResult;
import com.obnelio.wifilib.ZoomyWifiConstant.WifiType;
import com.obnelio.wifilib.bean.AccessPoint;
import com.obnelio.wifilib.bean.ConnectAccessPoint;
import com.obnelio.wifilib.listener.IWifiHotListener;
import com.obnelio.wifilib.wificore.ZoomyWifiManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class ZoomyWifiManagerTest {

    private Application app;
    private WifiManager radio;
    private WifiServer server;
    private ZoomyWifiManager manager;
    /**
     * Each list delivered to the scan listener, in arrival order; scan() returns the newest.
     */
    private final List<List<AccessPoint>> scans = new ArrayList<>();
    /**
     * One string per callback, such as "connected Cafe SUCCESS"; onConnectFreeWifiTimesUp adds
     * none, so the indices in the tests count only the other callbacks.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
        radio = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        server = new WifiServer(0).start();
        // The manager's server host comes from this preference; connectionLifecycleAndCheckResults
        // later points it at an unused port to make the check fail, then restores it before the
        // upload.
        PreferenceHelper.setString(ZoomyWifiConstant.PrefKey.SERVER_HOST, server.getHost());
        manager = ZoomyWifiSdk.getWifiManager();
        manager.addScanResultListener((aps, current) -> scans.add(aps));
        manager.addWifiHotListener(new IWifiHotListener() {
            public void onWifiConnecting(ConnectAccessPoint ap) {
                events.add("connecting " + ap.getSsid());
            }

            public void onWifiConnected(ConnectAccessPoint ap, String password, long wifiType) {
                events.add("connected " + ap.getSsid() + " " + ap.getApCheckResult());
            }

            public void onWifiConnectedNotCheck(ConnectAccessPoint ap) {
                events.add("not checked " + ap.getSsid());
            }

            public void onWifiDisconnected(ConnectAccessPoint ap) {
                events.add("disconnected " + ap.getSsid());
            }

            public void onConnectFreeWifiFailure(ConnectAccessPoint ap, int reason) {
                events.add("failed");
            }

            // Records nothing, so a time-up never shifts the indices of events.
            public void onConnectFreeWifiTimesUp(ConnectAccessPoint ap, String ssid, long type) {
            }

            public void onWifiAuthenticationFailure(ConnectAccessPoint ap) {
                events.add("wrong password " + ap.getSsid());
            }
        });
    }

    @After
    public void tearDown() {
        // Each test starts its own server in setUp, so each one is stopped here.
        server.stop();
    }

    /**
     * Feeds the results to the shadowed radio, broadcasts that a scan finished and idles the main
     * looper so the receiver and scan listener run before returning; if no list was ever delivered
     * scans.get(-1) throws, and if this scan delivered none an older list comes back.
     */
    private List<AccessPoint> scan(ScanResult... results) {
        shadowOf(radio).setScanResults(Arrays.asList(results));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        return scans.get(scans.size() - 1);
    }

    private AccessPoint find(List<AccessPoint> aps, String ssid) {
        for (AccessPoint ap : aps) {
            if (ap.getSsid().equals(ssid)) {
                return ap;
            }
        }
        // Fails the test with the missing SSID in the message instead of returning null.
        throw new AssertionError(ssid + " not in the scan");
    }

    /** The radio reports a connection to the network the last connect enabled. */
    private void radioConnects(String ssid, String bssid, NetworkInfo.DetailedState state) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        // Takes the id of the network connectNetwork last enabled on the shadow radio, so a
        // network must have been enabled before this is called.
        shadowOf(info).setNetworkId(shadowOf(radio).getLastEnabledNetwork().first);
        shadowOf(radio).setConnectionInfo(info);
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Only the detailed state varies between calls; the coarse state is always CONNECTED and
        // the type always TYPE_WIFI.
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(state,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 200 times with 20 ms sleeps, about 4 s in all, idling the main looper each round
     * so posted results are handled; the final assertTrue fails the test if the condition never
     * held.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    @Test
    public void scanListsAccessPointsByHowTheyAreJoined() {
        WifiConfiguration saved = new WifiConfiguration();
        // Android keeps a configured SSID in double quotes, so this marks the scanned Home as
        // saved; the id addNetwork returns is checked against the access point below.
        saved.SSID = "\"Home\"";
        int homeId = radio.addNetwork(saved);

        List<AccessPoint> aps = scan(
                AppFixture.network("Cafe", "aa:00:00:00:00:01", "[ESS]", -60),
                AppFixture.network("Home", "aa:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -40),
                AppFixture.network("Office", "aa:00:00:00:00:03", "[WPA-PSK-TKIP][ESS]", -70),
                AppFixture.network("@wifi.id", "aa:00:00:00:00:04", "[ESS]", -80),
                AppFixture.network("", "aa:00:00:00:00:05", "[ESS]", -30));

        // Five results give four access points, because the one with an empty SSID is left out.
        assertEquals(4, aps.size());
        // Home is saved and at -40 dBm; the remaining networks are all weaker (-60, -70, -80), so
        // this alone does not tell saved-first from strongest-first.
        assertEquals("Home", aps.get(0).getSsid());
        assertEquals(WifiType.OPEN_WIFI, find(aps, "Cafe").getWifiType());
        assertEquals(WifiType.WIFI_ID_WIFI, find(aps, "@wifi.id").getWifiType());
        AccessPoint home = find(aps, "Home");
        assertEquals(WifiType.PASSWORD_WIFI, home.getWifiType());
        assertEquals(2, home.getSecurity());
        assertEquals(homeId, home.getNetworkId());
        // Office is secured but was never saved, so it has no local configuration.
        assertFalse(find(aps, "Office").isLocalConfig());
        assertFalse(manager.isCacheApEmpty());
    }

    private JsonObject uploadedSession(String ssid) {
        for (JsonObject upload : server.getSessions()) {
            for (JsonElement session : upload.getAsJsonArray("list")) {
                if (ssid.equals(session.getAsJsonObject().get("ssid").getAsString())) {
                    return session.getAsJsonObject();
                }
            }
        }
        return null;
    }

    @Test
    public void connectionLifecycleAndCheckResults() throws Exception {
        // Before any scan there are no access points to look up passwords for, so this returns
        // false.
        assertFalse("nothing scanned, nothing to look up", manager.downloadPasswordForScanAp());
        scan(AppFixture.network("Cafe", "aa:00:00:00:00:01", "[ESS]", -60));
        // Cafe advertises only [ESS], an open network, so an empty password is passed.
        assertTrue(manager.connectNetwork("Cafe", "aa:00:00:00:00:01", 0, ""));
        radioConnects("Cafe", "aa:00:00:00:00:01", NetworkInfo.DetailedState.CONNECTING);
        assertEquals("connecting Cafe", events.get(0));

        // The server's probe answers 204: the internet works.
        radioConnects("Cafe", "aa:00:00:00:00:01", NetworkInfo.DetailedState.CONNECTED);
        // The connected broadcast first yields the unchecked callback; the checked one follows
        // only after the HTTP check, hence the waitFor.
        assertEquals("not checked Cafe", events.get(1));
        waitFor(() -> events.size() == 3);
        assertEquals("connected Cafe SUCCESS", events.get(2));

        // No server at all: the check fails.
        PreferenceHelper.setString(ZoomyWifiConstant.PrefKey.SERVER_HOST, "127.0.0.1:1");
        manager.checkWifiHttpResult();
        waitFor(() -> events.size() == 4);
        assertEquals(APCheckResult.FAIL, manager.getCurrentAP().getApCheckResult());

        // Leaving the network ends the session, which is uploaded with its traffic.
        PreferenceHelper.setString(ZoomyWifiConstant.PrefKey.SERVER_HOST, server.getHost());
        radioConnects("Cafe", "aa:00:00:00:00:01", NetworkInfo.DetailedState.DISCONNECTED);
        assertEquals("disconnected Cafe", events.get(4));
        // Disconnecting resets the current access point to an empty SSID with an UNKNOWN check
        // result.
        assertEquals("", manager.getCurrentAP().getSsid());
        assertEquals(APCheckResult.UNKNOWN, manager.getCurrentAP().getApCheckResult());
        // The session reaches the server later, so it is polled for rather than read at once.
        waitFor(() -> uploadedSession("Cafe") != null);
        assertEquals("aa:00:00:00:00:01", uploadedSession("Cafe").get("mac").getAsString());
        assertTrue(uploadedSession("Cafe").get("traffic_usg").getAsInt() >= 0);

        // The supplicant reports an authentication error while the current access point is the
        // empty one, so the event reads "wrong password " with a trailing space.
        Intent refused = new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        refused.putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING);
        app.sendBroadcast(refused);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("wrong password ", events.get(5));
    }
}
