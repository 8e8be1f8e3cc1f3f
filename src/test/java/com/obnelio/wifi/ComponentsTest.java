/*
 * Tests individual adapters and views outside any activity, built on the Robolectric Application
 * with GlobalContext set to it before each test. The adapters are fed AppModel lists made by the
 * app helper and checked through getCount, getItem and inflated rows. PwdView is fed one digit at
 * a time and reports through a listener that records events, while the rating views are judged by
 * the activities the Application is asked to start.
 */
package com.obnelio.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obnelio.commonlib.tools.GlobalContext;
import com.obnelio.wifi.adapter.AppListAdapter;
import com.obnelio.wifi.adapter.AppLockListAdapter;
import com.obnelio.wifi.bean.AppModel;
import com.obnelio.wifi.view.PwdView;
import com.obnelio.wifi.view.RatingView;
import com.obnelio.wifi.view.SpeedtestRatingView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import pro.freewifi.password.R;

@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {

    /**
     * The same Application serves as the context for every component and as the place where
     * started activities are read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        GlobalContext.setAppContext(app);
    }

    /**
     * Builds the label as name plus " label" and the package from the name, and gives every model
     * the same icon resource id and the given selected flag.
     */
    private static AppModel app(String name, boolean selected) {
        return new AppModel(name, name + " label", "com.example." + name, 0x7f020000, selected);
    }

    @Test
    public void appListShowsLabelsAndChecks() {
        AppListAdapter adapter = new AppListAdapter(app);
        adapter.setData(Arrays.asList(app("maps", true), app("mail", false)));
        assertEquals(2, adapter.getCount());
        // getItem returns the model's name string, not the model itself.
        assertEquals("mail", adapter.getItem(1));
        assertEquals("maps label", ((TextView) adapter.getView(0, null, null).findViewById(R.id.hk)).getText().toString());
        // Row 0's model is selected; its image is checked by the resource it was created from
        // rather than by its pixels.
        assertEquals(R.drawable.jf, shadowOf(((ImageView) adapter.getView(0, null, null)
                .findViewById(R.id.hl)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void appLockListItemsMatchTheirRows() {
        AppLockListAdapter adapter = new AppLockListAdapter(app);
        List<AppModel> locked = new ArrayList<>(Arrays.asList(app("a", true), app("b", true), app("c", true)));
        List<AppModel> unlocked = new ArrayList<>(Arrays.asList(app("x", false), app("y", false)));
        // Unlocked apps come first in the argument list and locked apps second, though the locked
        // apps are shown first.
        adapter.setAppLockList(unlocked, locked);
        // header, a, b, c, header, x, y
        assertEquals(7, adapter.getCount());
        // Headers sit at position 0 and at 1 + 3 locked apps = 4.
        assertEquals(app.getString(R.string.g1), adapter.getItem(0));
        assertEquals(locked.get(2), adapter.getItem(3));
        assertEquals(app.getString(R.string.h6), adapter.getItem(4));
        assertEquals(unlocked.get(0), adapter.getItem(5));
        assertEquals(unlocked.get(1), adapter.getItem(6));
        // Position 5 maps to unlocked index 0: 5 − 3 locked apps − 2 headers.
        assertEquals("x label", ((TextView) adapter.getView(5, null, null).findViewById(R.id.hk)).getText().toString());

        // Without locked apps: one header, then the apps.
        adapter.setAppLockList(unlocked, new ArrayList<AppModel>());
        // With no locked apps a single, different header sits at 0 and the apps start at position
        // 1.
        assertEquals(app.getString(R.string.d6), adapter.getItem(0));
        assertEquals(unlocked.get(0), adapter.getItem(1));
    }

    @Test
    public void pinIsSetTwiceThenConfirmed() {
        List<String> events = new ArrayList<>();
        PwdView pin = new PwdView(app);
        pin.setListener(new PwdView.PwdListener() {
            public void firstok(String password) {
                events.add("first " + password);
            }

            public void seconderr(String password, String password2) {
                events.add("differs " + password2);
            }

            public void secondok(String password) {
                events.add("set " + password);
            }

            public void confirmPwd(boolean isCorrect) {
                events.add("confirm " + isCorrect);
            }
        });
        // After the fourth digit of 1234 the view reports firstok.
        for (int digit : new int[]{1, 2, 3, 4}) {
            pin.add(digit);
        }
        AppFixture.idle();
        // The main looper is drained and then moved on a second, so any delayed step the view
        // posts after a full entry runs before the next digits come.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // 1235 differs from 1234 and brings seconderr; the 1234 after it brings secondok without a
        // new firstok, so a mismatch keeps the first PIN.
        for (int digit : new int[]{1, 2, 3, 5}) {
            pin.add(digit);
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        for (int digit : new int[]{1, 2, 3, 4}) {
            pin.add(digit);
        }
        // Exactly these three events in this order; no confirm event fires while a PIN is being
        // set.
        assertEquals(Arrays.asList("first 1234", "differs 1235", "set 1234"), events);

        PwdView confirm = new PwdView(app);
        // With an existing PIN preset, a full entry is compared with it instead of starting the
        // setup.
        confirm.isExistPwd = true;
        confirm.existPwdValue = "1234";
        confirm.setListener(new PwdView.PwdListener() {
            public void firstok(String password) {
            }

            public void seconderr(String password, String password2) {
            }

            public void secondok(String password) {
            }

            public void confirmPwd(boolean isCorrect) {
                events.add("confirm " + isCorrect);
            }
        });
        // 4321 against the stored 1234 yields confirmPwd(false).
        for (int digit : new int[]{4, 3, 2, 1}) {
            confirm.add(digit);
        }
        assertEquals("confirm false", events.get(events.size() - 1));
    }

    @Test
    public void fiveStarsOpenTheStorePage() {
        RatingView rating = new RatingView(app, null);
        RatingBar bar = rating.findViewById(R.id.o5);
        // Four stars start nothing; five start ACTION_VIEW on the store URL.
        bar.setRating(4);
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        bar.setRating(5);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=pro.freewifi.password", store.getDataString());
        assertTrue(store.getAction().equals(Intent.ACTION_VIEW));

        // The speed test's rating opens the store on a user's five stars, not on the code's.
        SpeedtestRatingView speedRating = new SpeedtestRatingView(app);
        // A rating set by code starts nothing, even at five stars.
        speedRating.setRating(5);
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        RatingBar speedBar = speedRating.findViewById(R.id.o5);
        // Reset to zero, then five DPAD_RIGHT presses on the bar; the test expects them to reach
        // five stars and be taken as the user's rating.
        speedBar.setRating(0);
        for (int star = 0; star < 5; star++) {
            speedBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        assertEquals("market://details?id=pro.freewifi.password", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
