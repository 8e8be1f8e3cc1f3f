package com.obnelio.wifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.obnelio.commonlib.tools.PreferenceHelper;
import com.obnelio.stubserver.WifiServer;
import com.obnelio.wifi.activity.HideIconActivity;
import com.obnelio.wifilib.ZoomyWifiConstant;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import pro.freewifi.password.R;

/**
 * Starts the app as a tap on its launcher icon would, twice: the first run through the consent
 * screen, the second through the splash. Prints each screen's texts and saves a PNG of it under
 * target/screens. Run it with the README's start command; it is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    /**
     * Each screen is taken as the one the previous screen started; this is how the taps move
     * through the app.
     */
    private static Activity next(Activity from) {
        return AppFixture.started(from);
    }

    @Test
    public void launch() throws Exception {
        // The host is stored before any screen starts, so the app's requests go to this stub
        // server from the first one on.
        WifiServer server = new WifiServer(0).start();
        PreferenceHelper.setString(ZoomyWifiConstant.PrefKey.SERVER_HOST, server.getHost());
        Application app = RuntimeEnvironment.getApplication();
        WifiManager radio = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // These results reach the home screen only through the broadcast sent after it opens.
        shadowOf(radio).setScanResults(Arrays.asList(
                AppFixture.network("Cafe", "aa:00:00:00:00:01", "[ESS]", -55),
                AppFixture.network("Library", "aa:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -65),
                AppFixture.network("Home", "aa:00:00:00:00:03", "[WPA2-PSK-CCMP][ESS]", -45)));

        // First run: the launcher icon, the consent screen, its button, the home screen.
        Activity launcher = Robolectric.buildActivity(HideIconActivity.class).setup().get();
        Activity consent = next(launcher);
        Screens.show("1-consent", consent);
        consent.findViewById(R.id.fb).performClick();
        Activity home = next(consent);
        // Tells the home screen that scan results are ready, so it lists the three networks set
        // above.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        Screens.show("2-home", home);

        // Second run: the consent screen passes on to the splash, which goes home when no ad loads.
        Activity splash = next(next(Robolectric.buildActivity(HideIconActivity.class).setup().get()));
        Screens.show("3-splash", splash);
        // Gives the splash six seconds of main-looper time to give up waiting for an ad and start
        // the home screen.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        Activity home2 = next(splash);
        // One more second, so the home screen's posted work has run before it is pictured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Screens.show("4-home", home2);
        server.stop();
    }
}
