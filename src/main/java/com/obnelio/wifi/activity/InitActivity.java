/*
 * Splash screen that either passes straight on to VpMainActivity or first shows a start-page
 * native ad. onCreate reads when the ad was last shown. If that was within two minutes, it
 * schedules a jump home after 500 ms; otherwise it arms a 5-second fallback (finishRun) and loads
 * the ad. A loaded ad cancels the fallback, stores the show time and starts the countdown view,
 * whose end, a click on it, or the ad's own buttons lead to goHomeActivity. isForeground and
 * isCountDownEnd let a countdown that ends while the screen is paused finish its job in onResume.
 */
package com.obnelio.wifi.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.solid.ad.Ad;
import com.solid.ad.AdListenerBase;
import com.solid.ad.AdNative;
import com.solid.ad.AdSdk;
import com.solid.ad.view.AdNativeViewIdBuilder;
import com.solid.lock.util.Utils;
import com.solid.news.sdk.NewsSdk;
import com.obnelio.commonlib.tools.L;
import com.obnelio.commonlib.tools.PreferenceHelper;
import com.obnelio.wifi.MyApp;
import com.obnelio.wifi.base.BaseActivity;
import com.obnelio.wifi.utils.AppUtils;
import com.obnelio.wifi.view.CountDownView;

import java.lang.ref.WeakReference;

import pro.freewifi.password.R;

public class InitActivity extends BaseActivity {

    final String TAG = InitActivity.class.getSimpleName();

    private RelativeLayout rlAds;
    private CountDownView countDownView;
    private Handler mMainHandler;
    private boolean isForeground;
    /**
     * Set when the countdown finishes and checked in onResume, so a countdown that ended in the
     * background still leads home once the user returns.
     */
    private boolean isCountDownEnd;
    /**
     * Fallback that leaves the splash if no ad loads within 5 seconds. When loading fails, nothing
     * else navigates, so this runnable is what ends the screen.
     */
    private Runnable finishRun = new Runnable() {
        @Override
        public void run() {
            goHomeActivity();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c5);
        initView();
        long lastShowTime = PreferenceHelper.getLong("LAST_SHOW_START_PAGE_ADVIEW_TIME", 0);
        // 2 * 60 * 1000 = 120000 ms. An ad shown 90 seconds ago (90000 < 120000) skips the ad and
        // leaves after half a second, while one shown 3 minutes ago loads a new ad.
        if (System.currentTimeMillis() - lastShowTime < 2 * 60 * 1000) {
            mMainHandler = new MyHandler(this);
            // MyHandler ignores the message code, so message 0 simply triggers goHomeActivity.
            mMainHandler.sendEmptyMessageDelayed(0, 500);
            MyApp.onsendEvent("start_page_show", "status", 3L);
        } else {
            mMainHandler = new MyHandler(this);
            mMainHandler.postDelayed(finishRun, 5000);
            initData();
        }
        NewsSdk.getInstance().loadAdsCache(true);
    }

    /**
     * Cancels only the fallback runnable and leaves any other queued messages. The try catches
     * anything thrown, such as when the handler has already been cleared.
     */
    private void removeHandler() {
        try {
            mMainHandler.removeCallbacks(finishRun);
        } catch (Exception e) {
            L.e("ywc", e);
        }
    }

    private void initData() {
        L.d("load start page");
        countDownView.setCallBack(new CountDownView.EndCallBack() {

            @Override
            public void endCallBack() {
                L.d("ywc", "endCallBack");
                isCountDownEnd = true;
                // While the screen is paused, navigation waits for onResume through isCountDownEnd
                // instead of starting the next activity from the background.
                if (isForeground) {
                    goHomeActivity();
                }

            }
        });
        countDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                L.d("ywc", "onClick:");
                // The countdown view decides whether closing is allowed yet. While it is disabled,
                // taps are ignored and only the end callback moves on.
                if (!countDownView.isCloseDisabled()) {
                    goHomeActivity();
                }
            }
        });
        loadAd();
    }

    void loadAd() {
        L.d("load ad");
        AdSdk.shared(this).loadAd(this, createAdRequest(), new AdListenerBase<Ad>() {

            @Override
            public void onFailed(Ad ad, int errorCode, String errorMessage, Object platformError) {
                super.onFailed(ad, errorCode, errorMessage, platformError);
                // Failure only logs an event; the still-pending finishRun is what takes the user
                // home.
                MyApp.onsendEvent("start_page_show", "status", 4L);
            }

            @Override
            public void onLoaded(Ad ad) {
                L.d("init onLoaded");
                MyApp.onsendEvent("start_page_show", "status", 2L);
                Object ob = AdSdk.fetchAd(ad);
                // The close button is looked up only for native ads and only when the container
                // exists. If the lookup or cast throws, it is skipped silently.
                if (ob instanceof AdNative) {
                    if (rlAds != null) {
                        try {
                            Button btn = (Button) rlAds.findViewById(com.solid.lock.R.id.no_btn);
                            btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    goHomeActivity();
                                }
                            });
                        } catch (Exception e) {
                        }
                    }
                }
                // Cancelling the 5-second fallback before the countdown starts keeps a shown ad
                // from being cut short. The stored time starts the two-minute window checked in
                // onCreate.
                removeHandler();
                PreferenceHelper.setLong("LAST_SHOW_START_PAGE_ADVIEW_TIME", System.currentTimeMillis());
                countDownView.start();
                countDownView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onClicked(Ad ad) {
                L.d("init onClicked");
                goHomeActivity();
            }
        });
    }

    AdSdk.AdRequest createAdRequest() {
        AdNativeViewIdBuilder builder = new AdNativeViewIdBuilder(this)
                .setLayoutId(com.solid.lock.R.layout.layout_start_page_ad)
                .setIconViewId(com.solid.lock.R.id.ad_icon_img)
                .setTitleViewId(R.id.h7)
                .setBodyViewId(com.solid.lock.R.id.ad_subtitle_text)
                .setCallToActionViewId(R.id.py)
                .setImageViewId(com.solid.lock.R.id.ad_big_img)
                .setAdmobMediaViewId(com.solid.lock.R.id.ad_fb_privacy_icon)
                .setFacebookMediaViewId(com.solid.lock.R.id.ad_fb_media_view)
                .setAdChoicesPanelId(R.id.h2)
                .setPrivacyViewId(R.id.h3)
                .setMopubPrivacyViewId(R.id.h4);

        // The ad area is the screen size in dp minus fixed margins, so a 360 x 640 dp screen
        // requests 330 x 420.
        return new AdSdk.AdRequest.Builder(this, "start_page").setContainer(rlAds)
                .setSize(AppUtils.getScreenWidthInDp(this) - 30,AppUtils.getScreenHightInDp(this) - 220)
                .setAdNativeViewBuilder(builder)
                .build();
    }

    private void initView() {
        rlAds = (RelativeLayout) findViewById(R.id.mp);
        countDownView = (CountDownView) findViewById(R.id.mq);
        countDownView.setProperty(Color.BLACK, Color.parseColor("#FFCE13"), Utils.dip2px(10f), 7000);
        // Stays hidden until an ad loads, when onLoaded starts the countdown and shows it.
        countDownView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        isForeground = true;
        if (isCountDownEnd) {
            goHomeActivity();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isForeground = false;
    }

    @Override
    protected void onDestroy() {
        try {
            // A null token removes every pending runnable and message, so neither the fallback nor
            // the delayed message can start VpMainActivity after the splash is destroyed.
            mMainHandler.removeCallbacksAndMessages(null);
            mMainHandler = null;
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Reached from the fallback, the delayed message, the countdown end, a countdown click,
     * onResume, the ad's close button or an ad click. Each of these starts VpMainActivity and
     * finishes the splash.
     */
    private void goHomeActivity() {
        L.d("csc", "goHomeActivity");
        Intent intent = new Intent(InitActivity.this, VpMainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Static with a weak reference, so delayed messages in the queue do not keep a destroyed
     * activity alive. If the activity is already gone, the message is dropped.
     */
    private static class MyHandler extends Handler {

        WeakReference<InitActivity> activityRef;

        MyHandler(InitActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            InitActivity activity = activityRef.get();
            if (activity != null) {
                activity.goHomeActivity();
            }
        }

    }
}
