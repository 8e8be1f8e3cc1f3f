/*
 * Tests the news tab, the standalone news screen and the feedback form. The news tests switch the
 * home view pager between tabs to start and end a visit. They count news_time lines logged under
 * the MobclickAgent tag as the reports sent. The feedback tests read what the fixture's stub
 * server received and the toast shown once the form closes.
 */
package com.obnelio.wifi;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obnelio.wifi.activity.FeedbackActivity;
import com.obnelio.wifi.activity.NewsActivity;
import com.obnelio.wifi.activity.VpMainActivity;
import com.obnelio.wifi.fragment.NewsFragment;
import com.obnelio.wifilib.ZoomyWifiSdk;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import pro.freewifi.password.R;

@RunWith(RobolectricTestRunner.class)
public class NewsAndFeedbackTest {

    @Rule
    public final AppFixture fixture = new AppFixture();

    @Test
    public void newsPageShowsTheFeedAndReportsTheTimeSpentOnIt() throws Exception {
        // A connection to Cafe is set up first because the news page is expected to show the
        // connected network's name in nr.
        fixture.scan(AppFixture.network("Cafe", "aa:00:00:00:00:01", "[ESS]", -60));
        ZoomyWifiSdk.getWifiManager().connectNetwork("Cafe", "aa:00:00:00:00:01", 0, "");
        fixture.connected("Cafe", "aa:00:00:00:00:01", 0x0100007f);
        VpMainActivity home = AppFixture.openHome();
        home.viewpager.setCurrentItem(VpMainActivity.PAGE_NEWS);
        AppFixture.idle();
        View page = AppFixture.fragment(home, NewsFragment.class).getView();
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.nu)).getChildCount());
        assertEquals(View.GONE, page.findViewById(R.id.nn).getVisibility());
        AppFixture.waitFor(() -> "Cafe".equals(((TextView) page.findViewById(R.id.nr)).getText().toString()));

        // Lets more than a second of real time pass on the news tab. Leaving the tab is what emits
        // the one report.
        Thread.sleep(1100);
        home.viewpager.setCurrentItem(VpMainActivity.PAGE_WIFI);
        assertEquals(1, newsTimeReports());
    }

    private static int newsTimeReports() {
        int reports = 0;
        // Each log line under the tag that mentions news_time counts once. Other events logged
        // under the same tag are ignored.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            reports += item.msg.contains("news_time") ? 1 : 0;
        }
        return reports;
    }

    @Test
    public void eachVisitToTheFeedIsReportedOnce() {
        // Built through an ActivityController, unlike the other tests here, so pause and resume
        // can be driven by hand.
        ActivityController<VpMainActivity> controller = Robolectric.buildActivity(VpMainActivity.class).setup();
        VpMainActivity home = controller.get();
        home.viewpager.setCurrentItem(VpMainActivity.PAGE_NEWS);
        AppFixture.idle();
        home.viewpager.setCurrentItem(VpMainActivity.PAGE_WIFI);
        assertEquals(1, newsTimeReports());
        // Pausing and resuming while another tab shows starts no visit of the feed.
        controller.pause().resume().pause().resume();
        assertEquals(1, newsTimeReports());
        // Opening an article ends a visit; the pause that follows reports nothing more.
        home.viewpager.setCurrentItem(VpMainActivity.PAGE_NEWS);
        AppFixture.fragment(home, NewsFragment.class).jumpDetail();
        controller.pause();
        // Two reports in total: one for each time the news tab was shown, and none for the pauses.
        assertEquals(2, newsTimeReports());
    }

    @Test
    public void newsScreenShowsTheFeed() {
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        AppFixture.idle();
        assertEquals(1, ((ViewGroup) news.findViewById(R.id.nj)).getChildCount());
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Nothing is sent without a text (the worker reads the text, so it is given time).
        feedback.findViewById(R.id.f6).performClick();
        Thread.sleep(500);
        assertEquals(0, fixture.server.getFeedback().size());
        ((EditText) feedback.findViewById(R.id.f4)).setText("More hotspots in Berlin, please");
        // The counter under the field shows 369 for this 31-character text.
        assertEquals("369 " + fixture.app.getString(R.string.hv),
                ((TextView) feedback.findViewById(R.id.f5)).getText().toString());
        feedback.findViewById(R.id.f6).performClick();
        // The activity finishes once the send is done, so isFinishing marks the point where the
        // server's record can be read.
        AppFixture.waitFor(() -> feedback.isFinishing());
        assertEquals(1, fixture.server.getFeedback().size());
        JsonObject sent = fixture.server.getFeedback().get(0);
        assertEquals("More hotspots in Berlin, please", sent.get("content").getAsString());
        // Besides the text, the request carries the package name of the app under test.
        assertEquals("pro.freewifi.password", sent.get("pack_name").getAsString());
        // The success toast uses its own layout, so its text is read from the mi view. The failure
        // test instead reads a plain toast's text.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.mi);
        assertEquals(fixture.app.getString(0x7f090152), toast.getText().toString());
    }

    @Test
    public void feedbackWithoutTheServerSaysItFailed() throws Exception {
        // The server is stopped before the screen opens, so the send fails. The screen still
        // finishes and shows the R.string.id message.
        fixture.server.stop();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.f4)).setText("Hello");
        feedback.findViewById(R.id.f6).performClick();
        AppFixture.waitFor(() -> feedback.isFinishing());
        assertEquals(fixture.app.getString(R.string.id), ShadowToast.getTextOfLatestToast());
    }
}
