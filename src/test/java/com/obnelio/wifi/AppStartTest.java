/*
 * Drives the app's launch screens under Robolectric, with AppFixture as a rule so each test starts
 * with reset singletons, a loopback server and location already granted. Each test reaches the
 * next screen through the activity the previous one started, using AppFixture.started, rather than
 * by launching it directly.
 */
package com.obnelio.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.obnelio.commonlib.tools.PreferenceHelper;
import com.obnelio.wifi.activity.HideIconActivity;
import com.obnelio.wifi.activity.InitActivity;
import com.obnelio.wifi.activity.OpenPermissionActivity;
import com.obnelio.wifi.activity.TermsActivity;
import com.obnelio.wifi.activity.VpMainActivity;
import com.obnelio.wifi.fragment.NewsFragment;
import com.obnelio.wifi.fragment.UtilityFragment;
import com.obnelio.wifi.fragment.WifiListFragment;
import com.solid.lock.init.ScreenLock;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import pro.freewifi.password.R;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Rule
    public final AppFixture fixture = new AppFixture();

    @Test
    public void firstLaunchGoesThroughTheConsentToTheHomeScreen() {
        // On a first launch the launcher activity starts the consent screen.
        OpenPermissionActivity consent = AppFixture.started(Robolectric.buildActivity(HideIconActivity.class).setup().get());
        // The consent screen's views f_ and fb are clicked in that order; the assertion after the
        // clicks expects ScreenLock's usingLock to be false.
        consent.findViewById(R.id.f_).performClick();
        consent.findViewById(R.id.fb).performClick();
        assertTrue("unchecked agreement turns the tools off", !ScreenLock.getInstance().usingLock);
        VpMainActivity home = AppFixture.started(consent);
        // Home opens on the Wi-Fi page, which the broadcast below changes.
        assertEquals(VpMainActivity.PAGE_WIFI, home.viewpager.getCurrentItem());
        // AppFixture.fragment throws when no fragment of the type is shown, so each of these lines
        // asserts that the page is present.
        AppFixture.fragment(home, NewsFragment.class);
        AppFixture.fragment(home, WifiListFragment.class);
        AppFixture.fragment(home, UtilityFragment.class);

        // The Wi-Fi list asks for the discovery page.
        fixture.app.sendBroadcast(new Intent("goto.discovery.page"));
        // Draining the main looper delivers the broadcast before the page is checked.
        AppFixture.idle();
        assertEquals(VpMainActivity.PAGE_NEWS, home.viewpager.getCurrentItem());
    }

    @Test
    public void laterLaunchesGoThroughTheSplash() {
        // With this flag set, the launcher's chain passes the consent screen on to the splash.
        PreferenceHelper.setBoolean("start_open_permission_first", true);
        // Two hops: launcher to consent screen, then consent screen to splash.
        InitActivity splash = AppFixture.started(AppFixture.started(
                Robolectric.buildActivity(HideIconActivity.class).setup().get()));
        // The splash waits for an ad; none loads, and home follows after five seconds.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // After four seconds nothing has been started yet.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        // Two more seconds bring the total to six, past the five-second wait.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(VpMainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void termsLinkOpensTheTerms() {
        OpenPermissionActivity consent = Robolectric.buildActivity(OpenPermissionActivity.class).setup().get();
        TextView terms = consent.findViewById(R.id.fc);
        Spanned text = (Spanned) terms.getText();
        // Clicks the first clickable span in the text, just as a tap on the link would.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(terms);
        assertEquals(TermsActivity.class.getName(), shadowOf(consent).getNextStartedActivity().getComponent().getClassName());
    }
}
