/*
 * Exercises the tools tab of the home screen. Before each test, setUp connects to the secured
 * Office network with LOOPBACK as its address, so any LAN sweep finds loopback hosts. Further
 * tests cover the devices screen, the result fragment's fade, the saved-password dialog, the
 * settings link, and the notification WifiService posts when the device count rises. State passes
 * through the fixture's radio, its stub server, the app context and the static
 * VpMainActivity.sign.
 */
package com.obnelio.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnelio.wifi.activity.DevicesActivity;
import com.obnelio.wifi.activity.FeedbackActivity;
import com.obnelio.wifi.activity.SettingActivity;
import com.obnelio.wifi.activity.VpMainActivity;
import com.obnelio.wifi.bean.DeviceBean;
import com.obnelio.wifi.device.DeviceDialog;
import com.obnelio.wifi.fragment.DevicesResultFragment;
import com.obnelio.wifi.fragment.UtilityFragment;
import com.obnelio.wifi.service.WifiService;
import com.obnelio.wifi.view.dialog.ShowPwdDialog;
import com.obnelio.wifilib.ZoomyWifiSdk;
import com.obnelio.wifilib.database.ZoomyDataHelper;
import com.obnelio.wifilib.database.store.APEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import pro.freewifi.password.R;

@RunWith(RobolectricTestRunner.class)
public class ToolsPageTest {

    /** 127.0.0.1, as the Wi-Fi's address: the LAN sweep stays on loopback. */
    private static final int LOOPBACK = 0x0100007f;

    @Rule
    public final AppFixture fixture = new AppFixture();
    private VpMainActivity home;
    private View page;

    @Before
    public void setUp() throws Exception {
        fixture.scan(AppFixture.network("Office", "aa:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -40));
        // The connect call carries the password, which the password test later waits to find
        // stored for this BSSID.
        ZoomyWifiSdk.getWifiManager().connectNetwork("Office", "aa:00:00:00:00:02", 2, "office2024");
        fixture.connected("Office", "aa:00:00:00:00:02", LOOPBACK);
        home = AppFixture.openHome();
        home.viewpager.setCurrentItem(VpMainActivity.PAGE_TOOLS);
        // page is the tools fragment's root view. text() and every lookup on the page read from
        // it, so they hold only after setUp has opened the tab.
        page = AppFixture.fragment(home, UtilityFragment.class).getView();
    }

    private String text(int id) {
        // Throws ClassCastException if the id is not a text view, and NullPointerException if it
        // is not on the page.
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheCurrentWifiAndFollowsTheRadio() throws Exception {
        // Both fields are filled asynchronously, so each is polled until its expected text
        // appears.
        AppFixture.waitFor(() -> text(R.id.mc).contains("aa:00:00:00:00:02"));
        assertEquals(View.GONE, page.findViewById(R.id.md).getVisibility());
        AppFixture.waitFor(() -> text(R.id.m_).contains("00:00"));

        // The toggle turns the radio off, and the page follows the radio's state.
        page.findViewById(R.id.lu).performClick();
        // The toggle switches the fixture's radio directly, but the icon follows only the state
        // broadcast. The test therefore sends WIFI_STATE_CHANGED with DISABLED itself.
        assertFalse(fixture.radio.isWifiEnabled());
        Intent off = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION);
        off.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
        fixture.app.sendBroadcast(off);
        AppFixture.idle();
        // getCreatedFromResId identifies the drawable by its resource, so the icon is checked as
        // h7 without comparing pixels.
        assertEquals(R.drawable.h7, shadowOf(((ImageView) page.findViewById(R.id.lu)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void scansTheLocalNetworkAndOpensADevice() throws Exception {
        page.findViewById(R.id.j5).performClick();
        // The j7 view turning gone marks the end of the sweep.
        AppFixture.waitFor(() -> page.findViewById(R.id.j7).getVisibility() == View.GONE);
        ListView devices = page.findViewById(R.id.j8);
        int count = devices.getAdapter().getCount();
        assertTrue(count > 0);
        // The header string is formatted with the count, so it must agree with the adapter's size.
        assertEquals(fixture.app.getResources().getString(R.string.ec, count), text(R.id.j4));
        DeviceBean first = (DeviceBean) devices.getAdapter().getItem(0);
        assertTrue(first.ip.startsWith("127.0.0."));
        // The count goes to the service that tells of new devices.
        Intent service = null;
        // Drains the queue of started services, so service ends up as the last one started. It
        // stays null, and the next line throws, if none was started.
        for (Intent started; (started = shadowOf(fixture.app).getNextStartedService()) != null; ) {
            service = started;
        }
        assertEquals(WifiService.class.getName(), service.getComponent().getClassName());
        assertEquals(count, service.getIntExtra("count", -1));

        // Even the first row opens its device.
        devices.performItemClick(null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DeviceDialog);
        assertEquals(first.ip, ((TextView) dialog.findViewById(R.id.device_ip)).getText().toString());
    }

    @Test
    public void devicesOfAnEarlierNetworkLeaveTheList() throws Exception {
        page.findViewById(R.id.j5).performClick();
        AppFixture.waitFor(() -> page.findViewById(R.id.j7).getVisibility() == View.GONE);
        // Another network, on another /24: 127.0.1.9.
        fixture.connected("Loft22", "aa:00:00:00:00:05", 0x0901007f);
        page.findViewById(R.id.j5).performClick();
        AppFixture.waitFor(() -> page.findViewById(R.id.j7).getVisibility() == View.GONE);
        ListView devices = page.findViewById(R.id.j8);
        // After the second sweep, the header count again matches the list's size.
        assertEquals(fixture.app.getResources().getString(R.string.ec, devices.getAdapter().getCount()), text(R.id.j4));
        for (int i = 0; i < devices.getAdapter().getCount(); i++) {
            // Every row must be in 127.0.1.x. A host left over from the first sweep, in 127.0.0.x,
            // would fail here.
            assertTrue(((DeviceBean) devices.getAdapter().getItem(i)).ip.startsWith("127.0.1."));
        }
    }

    @Test
    public void aPageOpenedWithoutAConnectionShowsOnlyTheNoWifiBlock() {
        // The DISCONNECTED broadcast is handled by idling before a fresh home screen is opened, so
        // the new tools page starts without a connection.
        Intent lost = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        lost.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        fixture.app.sendBroadcast(lost);
        AppFixture.idle();
        VpMainActivity later = AppFixture.openHome();
        later.viewpager.setCurrentItem(VpMainActivity.PAGE_TOOLS);
        View tools = AppFixture.fragment(later, UtilityFragment.class).getView();
        assertEquals(View.VISIBLE, tools.findViewById(R.id.md).getVisibility());
        assertEquals(View.GONE, tools.findViewById(R.id.lw).getVisibility());
    }

    @Test
    public void devicesScreenShowsTheScanResult() throws Exception {
        DevicesActivity screen = Robolectric.buildActivity(DevicesActivity.class).setup().get();
        // The sweep runs inside DevicesActivity itself, which then shows DevicesResultFragment in
        // its host.
        AppFixture.waitFor(() -> screen.getSupportFragmentManager().findFragmentById(R.id.fragment_host)
                instanceof DevicesResultFragment);
        ListView list = screen.findViewById(R.id.lo);
        assertTrue(list.getAdapter().getCount() > 0);
    }

    @Test
    public void aResultPausedInItsFirstSecondShowsItsListOnlyAfterTheResume() {
        // A duration scale of 1 makes the fade take its nominal length, so the looper steps of 500
        // ms and 2 s fall before and after it.
        ValueAnimator.setDurationScale(1);
        // A bare FragmentActivity hosts the fragment alone, so its lifecycle can be driven without
        // the app's own screens.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        Bundle args = new Bundle();
        // The fragment takes its rows from the serializable devices argument: here one phone at
        // 127.0.0.1.
        args.putSerializable("devices", new ArrayList<>(Arrays.asList(new DeviceBean("127.0.0.1", "", "Phone"))));
        DevicesResultFragment result = new DevicesResultFragment();
        result.setArguments(args);
        // commitNow attaches the fragment synchronously, so getView is ready on the next line.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, result).commitNow();
        View list = result.getView().findViewById(R.id.kz);
        // Paused before the fade's first frame.
        controller.pause();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(View.INVISIBLE, list.getVisibility());
        controller.resume();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void showsTheSavedPasswordAndCopiesIt() throws Exception {
        AppFixture.waitFor(() -> {
            // A fresh ZoomyDataHelper is built on each poll. The test goes on only once the row
            // for the Office BSSID holds office2024.
            APEntity stored = new ZoomyDataHelper(fixture.app).loadAp("aa:00:00:00:00:02");
            return stored != null && "office2024".equals(stored.getPassword());
        });
        page.findViewById(R.id.m6).performClick();
        ShowPwdDialog dialog = (ShowPwdDialog) ShadowDialog.getLatestDialog();
        assertEquals("office2024", ((EditText) dialog.findViewById(R.id.ob)).getText().toString());
        // Pressing kr in the dialog puts the shown password on the clipboard, as the primary
        // clip's first item.
        dialog.findViewById(R.id.kr).performClick();
        ClipboardManager clipboard = (ClipboardManager) fixture.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("office2024", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void settingsLeadToFeedback() {
        page.findViewById(R.id.lv).performClick();
        // Returns the SettingActivity that the lv button started from home.
        SettingActivity settings = AppFixture.started(home);
        settings.findViewById(R.id.setting_feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moreDevicesThanLastTimeAreToldAndLeadToTheDevicesScreen() {
        NotificationManager notifications = (NotificationManager)
                fixture.app.getSystemService(Context.NOTIFICATION_SERVICE);
        ServiceController<WifiService> service =
                Robolectric.buildService(WifiService.class, new Intent().putExtra("count", 3)).create();
        service.startCommand(0, 1);
        assertEquals(0, shadowOf(notifications).size());
        // sign is static and so outlives a single test. It is reset to 0 so the next assertion
        // sees the service set it to 1.
        VpMainActivity.sign = 0;
        // A count of 5 after 3 is more devices than last time. One notification is posted, titled
        // with the count, and its content intent opens DevicesActivity.
        service.withIntent(new Intent().putExtra("count", 5)).startCommand(0, 2);
        assertEquals(1, VpMainActivity.sign);
        Notification told = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(fixture.app.getResources().getString(R.string.ec, 5), shadowOf(told).getContentTitle().toString());
        assertEquals(DevicesActivity.class.getName(),
                shadowOf(told.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
