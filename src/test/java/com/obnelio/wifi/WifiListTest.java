/*
 * Tests the home Wi-Fi list: scanning and ordering, connecting to open and password networks, and
 * sharing and downloading passwords. Further tests cover the update prompt, the Wi-Fi-off panel,
 * portal detection and the location and usage-access prompts. openHome must run before any helper
 * that reads page. Rows are found by SSID through the RecyclerView's adapter, and rowView lays the
 * list out so a row's view exists to click. Results are checked on the fixture's shadowed
 * WifiManager, its stub server and the app's stored access points.
 */
package com.obnelio.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obnelio.commonlib.network.OkHttpHelper;
import com.obnelio.commonlib.tools.PreferenceHelper;
import com.obnelio.stubserver.WifiServer;
import com.obnelio.wifi.activity.VpMainActivity;
import com.obnelio.wifi.activity.WebLoginActivity;
import com.obnelio.wifi.adapter.AccessPointAdapter;
import com.obnelio.wifi.data.AccessPointItem;
import com.obnelio.wifi.fragment.AutoConnectDialogFragment;
import com.obnelio.wifi.fragment.WifiListFragment;
import com.obnelio.wifi.view.dialog.ConnectPasswordWifiDialog;
import com.obnelio.wifi.view.dialog.LocationDialog;
import com.obnelio.wifi.view.dialog.MenuListDialog;
import com.obnelio.wifi.view.dialog.ShareDialog;
import com.obnelio.wifi.view.dialog.UpdateDialog;
import com.obnelio.wifi.view.dialog.UserStatsDialog;
import com.obnelio.wifilib.ZoomyWifiConstant;
import com.obnelio.wifilib.ZoomyWifiConstant.WifiType;
import com.obnelio.wifilib.ZoomyWifiSdk;
import com.obnelio.wifilib.database.ZoomyDataHelper;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import pro.freewifi.password.R;

@RunWith(RobolectricTestRunner.class)
public class WifiListTest {

    @Rule
    public final AppFixture fixture = new AppFixture();
    private VpMainActivity home;
    private View page;

    private void openHome() {
        home = AppFixture.openHome();
        // Both fields are replaced on each call, so a test that opens home again reads the new
        // page.
        page = AppFixture.fragment(home, WifiListFragment.class).getView();
    }

    private AccessPointAdapter adapter() {
        return (AccessPointAdapter) ((RecyclerView) page.findViewById(R.id.pq)).getAdapter();
    }

    private int row(String ssid) {
        // Rows are matched on ssid by linear search, and the first match wins. A missing name
        // throws AssertionError naming the SSID.
        for (int i = 0; i < adapter().getItemCount(); i++) {
            if (ssid.equals(adapter().getItem(i).ssid)) {
                return i;
            }
        }
        throw new AssertionError(ssid + " not listed");
    }

    private View rowView(String ssid) {
        RecyclerView list = page.findViewById(R.id.pq);
        // Without a measure and layout the RecyclerView has made no view holders, and
        // findViewHolderForAdapterPosition would return null. A 480 by 2000 px frame is tall
        // enough for the few rows these tests scan.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(row(ssid)).itemView;
    }

    private String header() {
        // Joins the two header texts as "first / second", for example "Cafe / Connected" once Cafe
        // is up.
        return ((TextView) page.findViewById(R.id.pg)).getText() + " / " + ((TextView) page.findViewById(R.id.ph)).getText();
    }

    @Test
    public void listsNearbyWifiAndConnectsOpenAndPasswordNetworks() throws Exception {
        openHome();
        fixture.scan(AppFixture.network("Cafe", "aa:00:00:00:00:01", "[ESS]", -60),
                AppFixture.network("Office", "aa:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -40));
        assertEquals(View.VISIBLE, page.findViewById(R.id.pq).getVisibility());
        // Count and words share one string, with no space after the number.
        assertEquals("2WiFi hotspots \n found nearby", ((TextView) page.findViewById(R.id.pg)).getText().toString());
        // Open networks come first, under their own header.
        assertEquals(0, row("Cafe"));
        // Office has the stronger signal (-40 against -60), yet open Cafe comes first. This shows
        // that openness decides the order before strength. Different header ids put the two in
        // separate sections.
        assertTrue(adapter().getHeaderId(row("Cafe")) != adapter().getHeaderId(row("Office")));

        // An open network connects at once.
        rowView("Cafe").performClick();
        AppFixture.idle();
        // getLastEnabledNetwork().first is the network id the app enabled, used to read the
        // configuration it added. SSIDs are stored in quotes.
        WifiConfiguration config = shadowOf(fixture.radio).getWifiConfiguration(shadowOf(fixture.radio).getLastEnabledNetwork().first);
        assertEquals("\"Cafe\"", config.SSID);
        // fragment() is called only to require that the auto-connect dialog fragment is showing.
        AppFixture.fragment(home, AutoConnectDialogFragment.class);
        fixture.connected("Cafe", "aa:00:00:00:00:01", 0x0100007f);
        // The header changes only after the fixture reports the connection, so it is polled.
        AppFixture.waitFor(() -> header().equals("Cafe / Connected"));

        // A password network asks for at least 8 characters, after confirming the switch.
        rowView("Office").performClick();
        AppFixture.idle();
        // The first dialog asks to leave the current Cafe connection. Pressing kr there leads on
        // to the password dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.kr).performClick();
        AppFixture.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConnectPasswordWifiDialog);
        EditText password = dialog.findViewById(R.id.ms);
        password.setText("short");
        // Five characters leave the confirm button disabled. Ten enable it, and confirming stores
        // the key in quotes.
        assertFalse(dialog.findViewById(R.id.kr).isEnabled());
        password.setText("letmein123");
        dialog.findViewById(R.id.kr).performClick();
        config = shadowOf(fixture.radio).getWifiConfiguration(shadowOf(fixture.radio).getLastEnabledNetwork().first);
        assertEquals("\"letmein123\"", config.preSharedKey);
    }

    @Test
    public void anOpenDialogActsOnItsNetworkAfterARescan() throws Exception {
        openHome();
        fixture.scan(AppFixture.network("Cafe", "aa:00:00:00:00:01", "[ESS]", -60),
                AppFixture.network("Office", "aa:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -40));
        rowView("Cafe").performClick();
        AppFixture.idle();
        fixture.connected("Cafe", "aa:00:00:00:00:01", 0x0100007f);
        rowView("Office").performClick();
        AppFixture.idle();
        Dialog leaveCurrent = ShadowDialog.getLatestDialog();
        // The page rescans while the dialog is open, and finds other networks.
        fixture.scan(AppFixture.network("Loft22", "aa:00:00:00:00:05", "[WPA2-PSK-CCMP][ESS]", -30),
                AppFixture.network("Attic", "aa:00:00:00:00:06", "[WPA2-PSK-CCMP][ESS]", -50));
        leaveCurrent.findViewById(R.id.kr).performClick();
        AppFixture.idle();
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.ms)).setText("letmein123");
        password.findViewById(R.id.kr).performClick();
        WifiConfiguration config = shadowOf(fixture.radio).getWifiConfiguration(shadowOf(fixture.radio).getLastEnabledNetwork().first);
        // The configured SSID shows the dialog still acted on Office, although the latest scan no
        // longer lists it.
        assertEquals("\"Office\"", config.SSID);
    }

    @Test
    public void sharesAPasswordFromTheMenuAndFindsSharedOnesOnRefresh() throws Exception {
        openHome();
        fixture.scan(AppFixture.network("Office", "aa:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -40),
                AppFixture.network("Library", "aa:00:00:00:00:03", "[WPA2-PSK-CCMP][ESS]", -70));

        // Long press, "share", the password: it reaches the server once the connection works.
        rowView("Office").performLongClick();
        AppFixture.idle();
        MenuListDialog menu = (MenuListDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.findViewById(R.id.jj);
        int share = -1;
        // Each menu row is inflated through the adapter and matched on the R.string.i2 label. The
        // last match wins, and share stays -1 if none matches.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getView(i, null, items).findViewById(R.id.q0) != null
                    && fixture.app.getString(R.string.i2).equals(((TextView) items.getAdapter().getView(i, null, items)
                    .findViewById(R.id.q0)).getText().toString())) {
                share = i;
            }
        }
        items.performItemClick(null, share, share);
        AppFixture.idle();
        ShareDialog shareDialog = (ShareDialog) ShadowDialog.getLatestDialog();
        ((EditText) shareDialog.findViewById(R.id.ob)).setText("office2024");
        shareDialog.findViewById(R.id.kr).performClick();
        // The share reaches the server only once the connection made with that password works, so
        // the connection is reported after confirming.
        fixture.connected("Office", "aa:00:00:00:00:02", 0x0100007f);
        AppFixture.waitFor(() -> !fixture.server.getShares().isEmpty());
        assertEquals("office2024", fixture.server.getShares().get(0).password);

        // Someone shared the library's password; pulling to refresh finds it.
        OkHttpHelper.getInstance().post("http://" + fixture.server.getHost() + "/wifi/share",
                "{\"ssid\":\"Library\",\"bssid\":\"aa:00:00:00:00:03\",\"password\":\"books1234\",\"security\":2}");
        SwipeRefreshLayout refresh = page.findViewById(R.id.po);
        // The refresh listener is private, so reflection reads SwipeRefreshLayout's mListener and
        // calls onRefresh as a pull would. This ties the test to that field's name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The refresh downloads shared passwords into the local database. Polling on the Library
        // BSSID waits for that write.
        AppFixture.waitFor(() -> new ZoomyDataHelper(fixture.app).loadAp("aa:00:00:00:00:03") != null);
        // The page rescans; the radio answers with its results.
        fixture.app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        AppFixture.idle();
        AccessPointItem item = adapter().getItem(row("Library"));
        assertEquals(WifiType.DOWNLOAD_PASSWORD_WIFI, item.wifiType);
    }

    @Test
    public void newerVersionOnTheServerOpensTheUpdateDialog() throws Exception {
        // The stub server advertises version 2, and the app is expected to treat it as newer than
        // its own.
        fixture.server.setLatestVersion(2);
        openHome();
        AppFixture.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
    }

    @Test
    public void wifiOffPanelTurnsWifiOn() {
        // With Wi-Fi off before the page opens, the nv panel shows at start, and tapping nw turns
        // the radio back on.
        fixture.radio.setWifiEnabled(false);
        openHome();
        assertEquals(View.VISIBLE, page.findViewById(R.id.nv).getVisibility());
        page.findViewById(R.id.nw).performClick();
        assertTrue(fixture.radio.isWifiEnabled());
    }

    @Test
    public void portalLoginOpensTheLoginPage() throws Exception {
        openHome();
        fixture.scan(AppFixture.network("Cafe", "aa:00:00:00:00:01", "[ESS]", -60));
        ZoomyWifiSdk.getWifiManager().connectNetwork("Cafe", "aa:00:00:00:00:01", 0, "");
        // Stopping the stub server and pointing SERVER_HOST at a local portal makes the connection
        // check receive HTML instead of the server's reply.
        fixture.server.stop();
        // A portal answers the check instead of the server.
        HttpServer portal = HttpServer.create(
                new InetSocketAddress("127.0.0.1", 0), 0);
        portal.createContext("/", exchange -> {
            // Every path gets the same HTML through WifiServer.json, whatever the request.
            WifiServer.json(exchange, "<html>login</html>");
            exchange.close();
        });
        portal.start();
        PreferenceHelper.setString(ZoomyWifiConstant.PrefKey.SERVER_HOST,
                "127.0.0.1:" + portal.getAddress().getPort());
        fixture.connected("Cafe", "aa:00:00:00:00:01", 0x0100007f);
        // Once the portal is detected, the header's second part begins with the R.string.fl text.
        // The pd button then starts WebLoginActivity.
        AppFixture.waitFor(() -> header().startsWith("Cafe / " + fixture.app.getString(R.string.fl)));
        page.findViewById(R.id.pd).performClick();
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(WebLoginActivity.class.getName(), login.getComponent().getClassName());
        // A delay of 0 closes the portal at once, without waiting for open exchanges.
        portal.stop(0);
    }

    @Test
    public void asksForLocationWhenItIsOffAndForUsageAccessAfterTheVersionCheck() throws Exception {
        LocationManager lm = (LocationManager)
                fixture.app.getSystemService(Context.LOCATION_SERVICE);
        // With the GPS provider disabled, openHome shows LocationDialog straight away. Its kr
        // button opens the system location settings.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        openHome();
        Dialog location = ShadowDialog.getLatestDialog();
        assertTrue(location instanceof LocationDialog);
        assertEquals(fixture.app.getString(R.string.g5), ((TextView) location.findViewById(R.id.n9)).getText().toString());
        location.findViewById(R.id.kr).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(fixture.app).getNextStartedActivity().getAction());

        // Where usage access can be granted and is not, the version check ends with that prompt.
        Intent usageSettings = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
        // A ResolveInfo for the usage access action lets the package manager resolve that intent.
        // The second openHome then runs the version check with the prompt available.
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "UsageAccessSettings";
        shadowOf(fixture.app.getPackageManager()).addResolveInfoForIntent(usageSettings, settings);
        openHome();
        AppFixture.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UserStatsDialog);
    }
}
