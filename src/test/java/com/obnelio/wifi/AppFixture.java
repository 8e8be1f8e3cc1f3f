package com.obnelio.wifi;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.obnelio.Singletons;
import com.obnelio.commonlib.tools.PreferenceHelper;
import com.obnelio.stubserver.WifiServer;
import com.obnelio.wifi.activity.OpenPermissionActivity;
import com.obnelio.wifi.activity.VpMainActivity;
import com.obnelio.wifi.utils.AppConstants;
import com.obnelio.wifilib.ZoomyWifiConstant;
import com.obnelio.wifilib.ZoomyWifiSdk;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import pro.freewifi.password.R;

/**
 * The app as a test meets it: fresh singletons, the stand-in server on loopback as its server, and
 * Robolectric's Wi-Fi radio; a rule, so each test gets its own.
 */
public final class AppFixture extends ExternalResource {

    public Application app;
    public WifiManager radio;
    public WifiServer server;

    @Override
    protected void before() throws Exception {
        app = RuntimeEnvironment.getApplication();
        radio = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // reset comes first, so the rest of before and the test find this test's Application in
        // the singletons.
        Singletons.reset();
        // Animations off, as a device's developer setting does for UI tests: the pages' endless
        // search animations would keep the main looper busy.
        ValueAnimator.setDurationScale(0);
        // The user allows location, which scans need.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Port 0 gives a free port. The app reads the server's host from preferences to reach it.
        server = new WifiServer(0).start();
        PreferenceHelper.setString(ZoomyWifiConstant.PrefKey.SERVER_HOST, server.getHost());
        // Kept from class loading on; each test has its own server.
        AppConstants.url = ZoomyWifiSdk.getServerUrl("/app/version");
    }

    /**
     * Builds a scan entry: capabilities is the security string as Android reports it, and level is
     * in dBm.
     */
    public static ScanResult network(String ssid, String bssid, String capabilities, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = capabilities;
        result.level = level;
        return result;
    }

    /**
     * Sets the radio's results, sends the broadcast the system sends after a scan, then runs the
     * main looper so receivers handle it.
     */
    public void scan(ScanResult... results) {
        shadowOf(radio).setScanResults(Arrays.asList(results));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle();
    }

    /** The radio joins the network the last connect enabled, with the given address. */
    public void connected(String ssid, String bssid, int ip) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        // Uses the id from the app's last enableNetwork, or 1 when nothing was enabled.
        shadowOf(info).setNetworkId(shadowOf(radio).getLastEnabledNetwork() == null ? 1
                : shadowOf(radio).getLastEnabledNetwork().first);
        try {
            // ip is packed low byte first, as WifiInfo.getIpAddress gives it; for example,
            // 0x0100A8C0 becomes 192.168.0.1.
            shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[]{
                    (byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)}));
        } catch (UnknownHostException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(radio).setConnectionInfo(info);
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // A connected Wi-Fi NetworkInfo, as the system puts it in this broadcast.
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(intent);
        idle();
    }

    /** The home screen, reached as a user does on the first launch. */
    public static VpMainActivity openHome() {
        OpenPermissionActivity consent = Robolectric.buildActivity(OpenPermissionActivity.class).setup().get();
        // Clicking fb on the consent page starts the home screen.
        consent.findViewById(R.id.fb).performClick();
        return started(consent);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits, running the main looper, for work of other threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Waits up to 250 rounds of 20 ms, about 5 s. The condition is checked once more, so a
        // success in the last round still passes.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            idle();
        }
        if (!condition.call()) {
            throw new AssertionError("timed out");
        }
    }

    /** The activity the given one started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T started(Activity from) {
        // Robolectric removes the intent from the queue, so a second call gets the next start, or
        // null if there is none.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // Built with the started intent so its extras reach the activity; setup takes it
            // through create, start and resume.
            return (T) Robolectric.buildActivity(
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // The first fragment of that type wins, and a missing one fails the test.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    @Override
    protected void after() {
        // Each test's server is stopped so its port and thread end with the test.
        server.stop();
    }
}
