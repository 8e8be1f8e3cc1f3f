/*
 * Full-screen news feed that hosts the view supplied by NewsSdk, with separate panels for no
 * connection and for a failed load. The activity passes itself in when the feed view is created,
 * and loadNewsSucc and loadNewsError switch which of the feed, the failure panel and the offline
 * panel is visible. Retry rebuilds the feed view. Leaving by the back icon or the back key runs a
 * slide-down animation before finishing, and finish reports how many seconds passed since the
 * latest onResume.
 */
package com.obnelio.wifi.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solid.news.sdk.NewsSdk;
import com.obnelio.commonlib.tools.L;
import com.obnelio.commonlib.tools.PreferenceHelper;
import com.obnelio.wifi.utils.DevicesUtils;
import com.obnelio.wifi.utils.NetTool;
import com.obnelio.wifi.utils.Tools;

import pro.freewifi.password.R;

/**
 * news 信息流
 */
public class NewsActivity extends AppCompatActivity implements NewsSdk.JumpDetailListener,
        NewsSdk.LoadNewsListener {
    private ImageView backIv;
    private RelativeLayout newsContainer;
    private View view;
    private RelativeLayout rootView;
    private RelativeLayout unNetLayout;
    private RelativeLayout loadFailedLayout;
    private ImageView retryIv;
    /**
     * Reset in every onResume, so the time reported in finish covers only the latest time in the
     * foreground.
     */
    private long startTime=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cc);
        initView();
        loadNews();
    }

    private void loadNews() {
        newsContainer.setVisibility(View.VISIBLE);
        //获取信息流的view，并设置加载结果的监听
        view = NewsSdk.getInstance().getNewsView(this, this, null);

        // The old feed view is removed first, so a retry never stacks two feed views in the
        // container.
        newsContainer.removeAllViews();
        newsContainer.addView(view);
    }

    // 初始化视图
    private void initView() {
        rlProgressbar = (RelativeLayout) findViewById(R.id.nk);
        newsContainer = (RelativeLayout) findViewById(R.id.nj);
        rootView = (RelativeLayout) findViewById(R.id.ng);
        backIv = (ImageView) findViewById(R.id.ni);
        unNetLayout = (RelativeLayout) findViewById(R.id.nl);
        loadFailedLayout = (RelativeLayout) findViewById(R.id.nn);
        retryIv = (ImageView) findViewById(R.id.no);

        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMain();
            }
        });
        retryIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 重新加载
                loadFailedLayout.setVisibility(View.GONE);
                unNetLayout.setVisibility(View.GONE);
                loadNews();
            }
        });
    }

    private void startMain() {
        startOutAnim();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startTime = System.currentTimeMillis();
        NewsSdk.getInstance().notifyData();
    }

    @Override
    public void finish() {
        // Integer division truncates to whole seconds, so 75400 ms since the last resume reports
        // 75.
        Tools.sendEvent((System.currentTimeMillis() - startTime )/1000);
        L.d("wwq","finish:  " + (System.currentTimeMillis() - startTime )/1000);
        super.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 设置了退出标志时关闭信息流页面
        if (PreferenceHelper.getBoolean("exitSign", false)) {
            // Checked on every pause, so once the flag is stored the feed closes as soon as the
            // user leaves it.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        L.d("wwq","finish:  onDestory");
        super.onDestroy();
        NewsSdk.getInstance().removeAdsCache();
    }


    @Override
    public void jumpDetail() {

    }

    @Override
    public void loadNewsSucc() {
        loadFailedLayout.setVisibility(View.GONE);
        unNetLayout.setVisibility(View.GONE);
        newsContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void loadNewsError() {
        // Network state picks the panel: with a connection the retry panel shows, without one the
        // offline panel shows. In both cases the feed container is hidden.
        if (NetTool.isNetConnect()) {
            loadFailedLayout.setVisibility(View.VISIBLE);
            unNetLayout.setVisibility(View.GONE);
        } else {
            loadFailedLayout.setVisibility(View.GONE);
            unNetLayout.setVisibility(View.VISIBLE);
        }
        newsContainer.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and replaced by the exit animation, so the default back
        // handling never runs here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startMain();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private RelativeLayout rlProgressbar;

    private void startOutAnim() {
        AnimatorSet animatorSet = new AnimatorSet();
        // Moves rootView from 0 to the screen height, sliding the whole layout off the bottom
        // during the set's 500 ms.
        ValueAnimator slideAnimator = ValueAnimator.ofFloat(0, DevicesUtils.getScreenHeight());
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float curValue = (float) animation.getAnimatedValue();
                rootView.setY(curValue);

            }
        });

        ValueAnimator bgAlpha = ValueAnimator.ofFloat(1, 0);
        bgAlpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
            }
        });

        slideAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Finishing waits for the slide to end, and overridePendingTransition(0, 0) turns
                // off the system exit animation so it does not play after the slide.
                NewsActivity.this.finish();
                NewsActivity.this.overridePendingTransition(0, 0);
            }
        });
        // with() starts both animators together under the set's shared 500 ms duration.
        animatorSet.play(bgAlpha).with(slideAnimator);
        animatorSet.setDuration(500);
        animatorSet.start();
    }
}
