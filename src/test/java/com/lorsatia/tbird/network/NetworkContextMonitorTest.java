/*
 * Exercises NetworkContextMonitor under Robolectric with a fake device: shadow telephony,
 * connectivity and Wi-Fi services report a connected access point. A local HTTP server records
 * each request path, and Constants.serverAddress points at it. The tests start the monitor with a
 * TrackingContext, register a listener that records events in a queue, and send broadcasts to
 * check network, tether and stop behaviour. The monitor comes from getInstance, so tearDown stops
 * it and clears the static address before the next test.
 */
package com.lorsatia.tbird.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TetheringManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.lorsatia.tbird.core.config.Constants;
import com.lorsatia.tbird.core.context.TrackingContext;
import com.lorsatia.tbird.persistentStore.entity.ServiceTable;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The shadow below replaces Robolectric's TetheringManager for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NetworkContextMonitorTest.ShadowTetheringManager.class)
public class NetworkContextMonitorTest {

    /** Robolectric's TetheringManager waits forever for a tethering service; this one answers. */
    @Implements(TetheringManager.class)
    public static class ShadowTetheringManager {
        @Implementation
        protected String[] getTetherableUsbRegexs() {
            // Interfaces matching rndis\d count as USB tethering.
            return new String[]{"rndis\\d"};
        }

        @Implementation
        protected String[] getTetherableWifiRegexs() {
            // wlan\d lets the "wlan1" in the tether broadcast count as Wi-Fi tethering.
            return new String[]{"wlan\\d"};
        }
    }

    /**
     * Callbacks can arrive on the monitor's thread, so a blocking queue lets the test wait for
     * them with a timeout.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    /**
     * Filled by the server's handler thread, under a lock on this list.
     */
    private final List<String> checkedPaths = new ArrayList<>();
    /**
     * Each callback becomes a short tag, so the tests can assert which events arrived and in what
     * order.
     */
    private final NetworkListener listener = new NetworkListener() {
        @Override
        public void onNetworkChanged() {
            events.add("network");
        }

        @Override
        public void onSimChanged(boolean isNewSim) {
            events.add("sim");
        }

        @Override
        public void onTetherChanged() {
            events.add("tether");
        }
    };
    private Application app;
    private HttpServer checkServer;
    private NetworkContextMonitor monitor;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("26201");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connectivity reports Wi-Fi as connected before the monitor starts.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        connectTo("aa:bb:cc:00:00:01", "Cafe");

        // The access check server, answering as an open network's would.
        checkServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        checkServer.createContext("/", exchange -> {
            synchronized (checkedPaths) {
                checkedPaths.add(exchange.getRequestURI().getPath());
            }
            byte[] body = "welcome".getBytes(StandardCharsets.UTF_8);
            // Sends a 200 status with the exact body length before writing the "welcome" body.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        checkServer.start();
        // The field is static and shared, so tearDown resets it.
        Constants.serverAddress = "127.0.0.1:" + checkServer.getAddress().getPort();
        monitor = NetworkContextMonitor.getInstance();
    }

    @After
    public void tearDown() {
        // The monitor is stopped before the server so that no access check is left talking to a
        // closed port.
        monitor.stop();
        checkServer.stop(0);
        Constants.serverAddress = null;
    }

    /**
     * Installs a WifiInfo with the given BSSID and SSID, which the monitor sees the next time it
     * reads the Wi-Fi connection.
     */
    private void connectTo(String bssid, String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /**
     * Idling the main looper first runs any queued broadcasts; the poll then returns null after 5
     * seconds, so a missing event fails an assertion instead of hanging.
     */
    private String nextEvent() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        return events.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void tracksTheAccessPointAndTellsListenersOfChanges() throws Exception {
        TrackingContext trackingContext = new TrackingContext(app);
        monitor.start(trackingContext);
        monitor.addListener(listener);
        // A new listener is told the current state at once, on the monitor's thread.
        assertEquals("network", nextEvent());

        // The connected access point is stored and tested against the check server.
        ServiceTable stored = null;
        // The store and access check run asynchronously, so the record is polled up to 100 times
        // at 50 ms intervals, about 5 seconds; the lookup uses the SSID wrapped in double quotes.
        for (int i = 0; i < 100 && (stored == null || !stored.accessible); i++) {
            Thread.sleep(50);
            stored = trackingContext.getStoreDao().findAccessPoint("aa:bb:cc:00:00:01", "\"Cafe\"");
        }
        assertTrue(stored.accessible);
        // The first request sent to the check server uses this fixed path.
        assertEquals("/invalid_url_for_testing_public_wifi_access_points", checkedPaths.get(0));

        // A connectivity broadcast with another access point is a change; one without is not.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        connectTo("aa:bb:cc:00:00:02", "Library");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("network", nextEvent());
        // poll without a timeout returns null at once when the queue is empty.
        assertEquals(null, events.poll());

        Intent tether = new Intent("android.net.conn.TETHER_STATE_CHANGED");
        ArrayList<String> active = new ArrayList<>();
        active.add("wlan1");
        // The "tetherArray" extra lists the active tethered interfaces; "wlan1" matches only the
        // Wi-Fi pattern.
        tether.putStringArrayListExtra("tetherArray", active);
        app.sendBroadcast(tether);
        assertEquals("tether", nextEvent());
        assertTrue(monitor.networkState.wifiTethered);
        assertEquals("wlan1", monitor.networkState.wifiInterface);
        assertFalse(monitor.networkState.usbTethered);
    }

    @Test
    public void stopUnregistersTheReceiverAndListeners() throws Exception {
        monitor.start(new TrackingContext(app));
        monitor.addListener(listener);
        // Consumes the initial "network" event, so the empty-queue check at the end sees only
        // events sent after stop.
        nextEvent();
        monitor.stop();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // After stop, the application has no receiver left for connectivity broadcasts.
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
        assertEquals(null, events.poll());
    }
}
