package com.obnelio.wifilib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import com.obnelio.wifi.AppFixture;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.obnelio.Singletons;
import com.obnelio.commonlib.tools.PreferenceHelper;
import com.obnelio.stubserver.WifiServer;
import com.obnelio.wifilib.ZoomyWifiConstant.APCheckResult;
import com.obnelio.wifilib.ZoomyWifiConstant.WifiType;
import com.obnelio.wifilib.bean.AccessPoint;
import com.obnelio.wifilib.bean.ConnectAccessPoint;
import com.obnelio.wifilib.database.ZoomyDataHelper;
import com.obnelio.wifilib.database.store.APEntity;
import com.obnelio.wifilib.listener.ISharedPasswordListener;
import com.obnelio.wifilib.listener.IWifiHotListener;
import com.obnelio.wifilib.wificore.ZoomyWifiManager;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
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
    private final List<List<AccessPoint>> scans = new ArrayList<>();
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
        radio = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        server = new WifiServer(0).start();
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

            public void onConnectFreeWifiTimesUp(ConnectAccessPoint ap, String ssid, long type) {
            }

            public void onWifiAuthenticationFailure(ConnectAccessPoint ap) {
                events.add("wrong password " + ap.getSsid());
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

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
        throw new AssertionError(ssid + " not in the scan");
    }

    /** The radio reports a connection to the network the last connect enabled. */
    private void radioConnects(String ssid, String bssid, NetworkInfo.DetailedState state) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setNetworkId(shadowOf(radio).getLastEnabledNetwork().first);
        shadowOf(radio).setConnectionInfo(info);
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(state,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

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
        saved.SSID = "\"Home\"";
        int homeId = radio.addNetwork(saved);

        List<AccessPoint> aps = scan(
                AppFixture.network("Cafe", "aa:00:00:00:00:01", "[ESS]", -60),
                AppFixture.network("Home", "aa:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -40),
                AppFixture.network("Office", "aa:00:00:00:00:03", "[WPA-PSK-TKIP][ESS]", -70),
                AppFixture.network("@wifi.id", "aa:00:00:00:00:04", "[ESS]", -80),
                AppFixture.network("", "aa:00:00:00:00:05", "[ESS]", -30));

        assertEquals(4, aps.size());
        assertEquals("Home", aps.get(0).getSsid());
        assertEquals(WifiType.OPEN_WIFI, find(aps, "Cafe").getWifiType());
        assertEquals(WifiType.WIFI_ID_WIFI, find(aps, "@wifi.id").getWifiType());
        AccessPoint home = find(aps, "Home");
        assertEquals(WifiType.PASSWORD_WIFI, home.getWifiType());
        assertEquals(2, home.getSecurity());
        assertEquals(homeId, home.getNetworkId());
        assertFalse(find(aps, "Office").isLocalConfig());
        assertFalse(manager.isCacheApEmpty());
    }

    @Test
    public void sharedPasswordReachesTheServerAndComesBackOnALookup() throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.52);
        here.setLongitude(13.40);
        shadowOf(lm).simulateLocation(here);
        scan(AppFixture.network("Office", "aa:00:00:00:00:03", "[WPA2-PSK-CCMP][ESS]", -50));

        // The typed password makes a configuration, which is enabled.
        assertTrue(manager.connectShareNetwork("Office", "aa:00:00:00:00:03", 2, "letmein123"));
        WifiConfiguration config = shadowOf(radio).getWifiConfiguration(shadowOf(radio).getLastEnabledNetwork().first);
        assertEquals("\"Office\"", config.SSID);
        assertEquals("\"letmein123\"", config.preSharedKey);

        radioConnects("Office", "aa:00:00:00:00:03", NetworkInfo.DetailedState.CONNECTED);
        assertEquals("not checked Office", events.get(0));
        // The server's probe answers 204, so the internet works and the password is shared.
        waitFor(() -> !server.getShares().isEmpty());
        assertEquals("connected Office SUCCESS", events.get(1));
        WifiServer.Share share = server.getShares().get(0);
        assertEquals("letmein123", share.password);
        assertEquals(52.52, share.latitude, 1e-9);

        // Leaving the network ends the session, which is uploaded with its traffic.
        radioConnects("Office", "aa:00:00:00:00:03", NetworkInfo.DetailedState.DISCONNECTED);
        waitFor(() -> uploadedSession("Office") != null);
        assertEquals("aa:00:00:00:00:03", uploadedSession("Office").get("mac").getAsString());
        assertTrue(uploadedSession("Office").get("traffic_usg").getAsInt() >= 0);

        // On another device (an empty store), a lookup for the scan gets the password back.
        Singletons.reset();
        PreferenceHelper.setString(ZoomyWifiConstant.PrefKey.SERVER_HOST, server.getHost());
        app.getDatabasePath(ZoomyDataHelper.DATABASE_NAME).delete();
        ZoomyWifiManager other = ZoomyWifiSdk.getWifiManager();
        other.addScanResultListener((aps, current) -> scans.add(aps));
        scan(AppFixture.network("Office", "aa:00:00:00:00:03", "[WPA2-PSK-CCMP][ESS]", -50));
        List<String> answers = new ArrayList<>();
        other.addCandyListener(new ISharedPasswordListener() {
            public void onGetPasswordSuccess() {
                answers.add("ok");
            }

            public void onGetPasswordFail(String error) {
                answers.add(error);
            }
        });
        assertTrue(other.downloadPasswordForScanAp());
        waitFor(() -> !answers.isEmpty());
        assertEquals("ok", answers.get(0));
        APEntity stored = new ZoomyDataHelper(app).loadAp("aa:00:00:00:00:03");
        assertEquals("letmein123", stored.getPassword());
        assertEquals(WifiType.DOWNLOAD_PASSWORD_WIFI,
                find(scan(AppFixture.network("Office", "aa:00:00:00:00:03", "[WPA2-PSK-CCMP][ESS]", -50)), "Office").getWifiType());
        assertTrue(other.connectByCancryPassword("Office", "aa:00:00:00:00:03", 2, -1));
    }

    private com.google.gson.JsonObject uploadedSession(String ssid) {
        for (com.google.gson.JsonObject upload : server.getSessions()) {
            for (com.google.gson.JsonElement session : upload.getAsJsonArray("list")) {
                if (ssid.equals(session.getAsJsonObject().get("ssid").getAsString())) {
                    return session.getAsJsonObject();
                }
            }
        }
        return null;
    }

    @Test
    public void connectionLifecycleAndCheckResults() throws Exception {
        assertFalse("nothing scanned, nothing to look up", manager.downloadPasswordForScanAp());
        scan(AppFixture.network("Cafe", "aa:00:00:00:00:01", "[ESS]", -60));
        assertTrue(manager.connectNetwork("Cafe", "aa:00:00:00:00:01", 0, ""));
        radioConnects("Cafe", "aa:00:00:00:00:01", NetworkInfo.DetailedState.CONNECTING);
        assertEquals("connecting Cafe", events.get(0));

        // A portal answers the probe instead of the server.
        HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        portal.createContext("/", exchange -> {
            WifiServer.json(exchange, "<html>login</html>");
            exchange.close();
        });
        portal.start();
        PreferenceHelper.setString(ZoomyWifiConstant.PrefKey.SERVER_HOST, "127.0.0.1:" + portal.getAddress().getPort());
        radioConnects("Cafe", "aa:00:00:00:00:01", NetworkInfo.DetailedState.CONNECTED);
        waitFor(() -> events.size() == 3);
        assertEquals(APCheckResult.LOGIN, manager.getCurrentAP().getApCheckResult());

        // No server at all: the check fails.
        portal.stop(0);
        manager.checkWifiHttpResult();
        waitFor(() -> events.size() == 4);
        assertEquals(APCheckResult.FAIL, manager.getCurrentAP().getApCheckResult());

        radioConnects("Cafe", "aa:00:00:00:00:01", NetworkInfo.DetailedState.DISCONNECTED);
        assertEquals("disconnected Cafe", events.get(4));
        assertEquals("", manager.getCurrentAP().getSsid());
        assertEquals(APCheckResult.UNKNOWN, manager.getCurrentAP().getApCheckResult());

        Intent refused = new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        refused.putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING);
        app.sendBroadcast(refused);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("wrong password ", events.get(5));
    }
}
