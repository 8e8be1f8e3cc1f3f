/*
 * Runs the speed test and boost screens until the fragment in fragment_host reaches its final
 * type. Each screen mixes background threads with main-looper timers, so runUntil lets both kinds
 * of time pass together. Results are then read from that fragment's arguments and from text views.
 */
package com.obnelio.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnelio.wifi.activity.BoostActivity;
import com.obnelio.wifi.activity.SpeedTestActivity;
import com.obnelio.wifi.fragment.SpeedResultFragment;
import com.obnelio.wifilib.ZoomyWifiConstant.APCheckResult;
import com.obnelio.wifilib.ZoomyWifiSdk;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import pro.freewifi.password.R;

@RunWith(RobolectricTestRunner.class)
public class SpeedAndBoostTest {

    @Rule
    public final AppFixture fixture = new AppFixture();

    /** Lets real and main-looper time pass together until the condition holds. */
    private static void runUntil(Callable<Boolean> condition) throws Exception {
        // Runs up to 300 rounds of a 30 ms real sleep plus 100 ms of main-looper time. That allows
        // about 9 s of wall time and 30 s of looper time before giving up.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // The condition is checked once more, so a timeout fails here with an assertion error
        // rather than returning silently.
        assertTrue(condition.call());
    }

    private static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_host);
    }

    @Test
    public void speedTestMeasuresTheDownloadFromTheServer() throws Exception {
        fixture.scan(AppFixture.network("Cafe", "aa:00:00:00:00:01", "[ESS]", -60));
        ZoomyWifiSdk.getWifiManager().connectNetwork("Cafe", "aa:00:00:00:00:01", 0, "");
        fixture.connected("Cafe", "aa:00:00:00:00:01", 0x0100007f);
        // The screen is opened only after the library's connection check reports SUCCESS, so the
        // measurement runs with the stub server reachable.
        AppFixture.waitFor(() -> ZoomyWifiSdk.getWifiManager().getCurrentAP().getApCheckResult() == APCheckResult.SUCCESS);

        SpeedTestActivity test = Robolectric.buildActivity(SpeedTestActivity.class).setup().get();
        runUntil(() -> shown(test) instanceof SpeedResultFragment);
        assertTrue(shown(test).getArguments().getBoolean("isDone"));
        String value = ((TextView) test.findViewById(R.id.oe)).getText().toString();
        String unit = ((TextView) test.findViewById(R.id.of)).getText().toString();
        // Either of two unit strings is accepted. The actual text becomes the failure message.
        assertTrue(unit, unit.equals(fixture.app.getString(R.string.f_)) || unit.equals(fixture.app.getString(R.string.fa)));
        assertTrue(value, Double.parseDouble(value) > 0);
    }

    @Test
    public void speedTestWithoutInternetReportsAtOnce() throws Exception {
        // No connection is set up here, so the result is expected at once, with a value of 0 and
        // isDone false.
        SpeedTestActivity test = Robolectric.buildActivity(SpeedTestActivity.class).setup().get();
        runUntil(() -> shown(test) instanceof SpeedResultFragment);
        assertEquals("0", ((TextView) test.findViewById(R.id.oe)).getText().toString());
        assertTrue(!shown(test).getArguments().getBoolean("isDone"));
        // With no ad, the result shows one rating.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, ((ViewGroup) test.findViewById(R.id.l3)).getChildCount());
    }

    @Test
    public void boostRunsItsStepsToTheEndState() throws Exception {
        BoostActivity boost = Robolectric.buildActivity(BoostActivity.class).setup().get();
        runUntil(() -> shown(boost) instanceof BoostActivity.BoostDoneFragment);
        assertEquals(fixture.app.getString(R.string.dd),
                ((TextView) boost.findViewById(R.id.boost_done_text)).getText().toString());
    }

    @Test
    public void boostEndsWhenItsCounterFinishesAsTheLastStepIsDue() throws Exception {
        BoostActivity boost = Robolectric.buildActivity(BoostActivity.class).setup().get();
        ViewGroup rows = boost.findViewById(R.id.g_);
        // Waits until the step list holds eight rows before the clock is moved.
        runUntil(() -> rows.getChildCount() == 8);
        // The last step falls due, and the counter's finish is queued behind it.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Seven seconds of real time pass while the main looper is not idled, so background
        // threads run on while main-thread callbacks wait for runUntil to drive the looper.
        Thread.sleep(7000);
        runUntil(() -> shown(boost) instanceof BoostActivity.BoostDoneFragment);
    }
}
