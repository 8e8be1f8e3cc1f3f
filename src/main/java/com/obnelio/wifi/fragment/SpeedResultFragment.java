/*
 * Shows a speed-test value and unit taken from the fragment arguments, then plays a chain of
 * animations. The value text fades in over 1 s. Its end starts a 1 s move that shrinks the icon
 * toward one marker view, moves the text toward another and slides the animation layout up. 100 ms
 * after that move starts, the main layout slides up from below. An ad request at view creation
 * targets the same container that first holds a rating view; if no ad has loaded when the main
 * layout appears, the rating view is rebuilt. onDestroy cancels any running animations.
 */
package com.obnelio.wifi.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solid.ad.Ad;
import com.solid.ad.AdListenerBase;
import com.solid.ad.AdSdk;
import com.solid.ad.view.AdNativeViewIdBuilder;
import com.obnelio.commonlib.tools.CommonUtils;
import com.obnelio.commonlib.tools.GlobalContext;
import com.obnelio.commonlib.tools.L;
import com.obnelio.wifi.MyApp;
import com.obnelio.wifi.base.BaseFragment;
import com.obnelio.wifi.instance.OpenToolsListener;
import com.obnelio.wifi.manager.WrapperAnimatorListener;
import com.obnelio.wifi.view.SpeedtestRatingView;

import pro.freewifi.password.R;

public class SpeedResultFragment extends BaseFragment {
    private RelativeLayout mAdLayout;
    private SpeedtestRatingView ratingView;
    private LinearLayout mainLayout;
    private LinearLayout mTextView;
    private ImageView mImageView;
    private TextView tvValue;
    private TextView tvM;
    private TextView tvTitle;
    private ImageView mAfterImage;
    private TextView mAfterTextView;
    private RelativeLayout mAnimationLayout;
    private Context mContext;
    private OpenToolsListener mListener;

    private ObjectAnimator animator;
    private AnimatorSet animatorSet;

    private String speedTestSuccessText;
    /**
     * Set by the ad load callback and read once, in playShowAnimation.
     */
    private Boolean isAdLoaded = false;
    /**
     * Bound to the looper of the thread that builds the fragment, so the delayed show step runs
     * there.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mContext = getActivity().getApplicationContext();
        // The host activity must implement OpenToolsListener, or this cast throws
        // ClassCastException.
        mListener = (OpenToolsListener) getActivity();
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initResource();
        // An analytics event is sent on each view creation, including recreations.
        MyApp.onsendEvent("speed_result_show", null, null);
        return initView();
    }

    private void initResource() {
        speedTestSuccessText = mContext.getResources().getString(R.string.js);
    }

    private View initView() {
        L.d("loadView", "initView");

        // Inflated without a parent, so every field below is looked up in this fresh view.
        View view = View.inflate(getContext(), R.layout.cn, null);

        this.mImageView = (ImageView) view.findViewById(R.id.l7);
        this.mTextView = (LinearLayout) view.findViewById(R.id.l6);
        this.tvValue = (TextView) view.findViewById(R.id.oe);
        this.tvM = (TextView) view.findViewById(R.id.of);
        this.tvTitle = (TextView) view.findViewById(R.id.jf);
        this.mAfterImage = (ImageView) view.findViewById(R.id.kx);
        this.mAfterTextView = (TextView) view.findViewById(R.id.ky);
        this.mAnimationLayout = (RelativeLayout) view.findViewById(R.id.l4);
        this.mainLayout = (LinearLayout) view.findViewById(R.id.kz);

        mAdLayout = (RelativeLayout) view.findViewById(R.id.l3);
        // The rating view goes into the ad container before the ad request, which also targets
        // that container.
        addRatingView();

        fillContent();
        L.d("loadView", "fillContent");
        loadAd();

        // The fade runs on the value text; its end listener starts doAnimation, by which time the
        // views have been laid out and their positions can be read.
        animator = ObjectAnimator.ofFloat(mTextView, "alpha", 0f, 1f);
        animator.setDuration(1000);

        animator.addListener(new WrapperAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                doAnimation();

            }
        });
        animator.start();


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (animator != null && animator.isRunning()) {
            // Cancelling ends the fade; without its listener that end starts no move after destroy.
            animator.removeAllListeners();
            animator.cancel();
        }
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
    }

    /**
     * Called at view creation and again from playShowAnimation when no ad has loaded.
     */
    private void addRatingView() {
        // The container holds one rating at most: a later call replaces the earlier one.
        mAdLayout.removeView(ratingView);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ratingView = new SpeedtestRatingView(mContext);
        ratingView.setLayoutParams(lp);
        mAdLayout.addView(ratingView);
    }

    private void fillContent() {

        // Reads the unit from the "type" argument and the value from the "message" argument; the
        // fragment needs an arguments bundle, or getArguments returns null and this line throws.
        String unit = getArguments().getString("type");
        String value = getArguments().getString("message");
        getArguments().getBoolean("isDone");

        tvValue.setText(value);
        tvM.setText(String.format(unit));

    }

    private void loadAd() {
        L.d("loadView", "loadAd");
        L.d("load ad");
        // The listener only records that an ad loaded; where it is shown is set by the request.
        AdSdk.shared(GlobalContext.getAppContext()).loadAd(GlobalContext.getAppContext(), createAdRequest(), new AdListenerBase<Ad>() {
            @Override
            public void onLoaded(Ad ad) {
                L.d("init onLoaded");
                isAdLoaded = true;
            }

            @Override
            public void onClicked(Ad ad) {
                L.d("init onClicked");

            }
        });
    }

    /**
     * Builds the request for the "tools" placement: 320 by 250, shown in the ad container and
     * destroyed when detached, with each part of the native ad mapped to a view id in the given
     * layout.
     */
    AdSdk.AdRequest createAdRequest() {
        return new AdSdk.AdRequest.Builder(GlobalContext.getAppContext(), "tools")
                .setContainer(mAdLayout)
                .setDestroyOnDetach(true)
                .setSize(320, 250)
                .setAdNativeViewBuilder(new AdNativeViewIdBuilder(GlobalContext.getAppContext())
                        .setLayoutId(R.layout.cy)
                        .setIconViewId(com.solid.lock.R.id.ad_icon_img)
                        .setTitleViewId(R.id.h7)
                        .setBodyViewId(com.solid.lock.R.id.ad_subtitle_text)
                        .setCallToActionViewId(R.id.py)
                        .setImageViewId(com.solid.lock.R.id.ad_big_img)
                        .setFacebookMediaViewId(com.solid.lock.R.id.ad_fb_media_view)
                        .setAdChoicesPanelId(R.id.h2)
                        .setPrivacyViewId(R.id.h3)
                        .setMopubPrivacyViewId(R.id.h4))
                .build();
    }

    /**
     * Six 1000 ms animators play together under one accelerating interpolator. Targets sit 10 dp
     * left of and above each marker's position, except the text's y, which matches its marker
     * exactly.
     */
    private void doAnimation() {

        // Pivot is set from the marker's coordinates, so the shrink centers on that point.
        mImageView.setPivotX(mAfterImage.getX());
        mImageView.setPivotY(mAfterImage.getY());

        animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateInterpolator());
        ObjectAnimator xAnimator = ObjectAnimator.ofFloat(mImageView, "x", mImageView.getX(), mAfterImage.getX() - CommonUtils.dip2px(GlobalContext.getAppContext(), 10));
        xAnimator.setDuration(1000);
        ObjectAnimator yAnimator = ObjectAnimator.ofFloat(mImageView, "y", mImageView.getY(), mAfterImage.getY() - CommonUtils.dip2px(GlobalContext.getAppContext(), 10));
        yAnimator.setDuration(1000);
        // Shrinks the icon from full size to one fifth; a plain value animator that applies the
        // scale itself on each frame.
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(1f, 0.2f).setDuration(1000);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The title becomes visible on the first frame of the move and stays visible.
                tvTitle.setVisibility(View.VISIBLE);
                float curValue = (float) animation.getAnimatedValue();
                mImageView.setScaleX(curValue);
                mImageView.setScaleY(curValue);
            }
        });

        ObjectAnimator xTextAnimator = ObjectAnimator.ofFloat(mTextView, "x", mTextView.getX(), mAfterTextView.getX() - CommonUtils.dip2px(getContext(), 10));
        xTextAnimator.setDuration(1000);
        ObjectAnimator yTextAnimator = ObjectAnimator.ofFloat(mTextView, "y", mTextView.getY(), mAfterTextView.getY());
        yTextAnimator.setDuration(1000);

        // Moves the layout up by its height less 60 dp. Example: y 0, height 400 px and 60 dp at
        // density 2 (120 px) end at y -280, so a 120 px strip stays on screen.
        ObjectAnimator layoutAnimator = ObjectAnimator.ofFloat(mAnimationLayout, "y", mAnimationLayout.getY(), -mAnimationLayout.getHeight() + mAnimationLayout.getY() + CommonUtils.dip2px(GlobalContext.getAppContext(), 60));
        layoutAnimator.setDuration(1000);


        animatorSet.playTogether(xAnimator, yAnimator, scaleAnimator, xTextAnimator, yTextAnimator, layoutAnimator);
        animatorSet.start();
        // The show step starts 100 ms into the move, so the two overlap.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playShowAnimation();
            }
        }, 100);

    }

    /**
     * Public. Rebuilds the rating view when no ad has loaded, then reveals the main layout with a
     * 900 ms slide.
     */
    public void playShowAnimation() {
        L.d("csc", "playShowAnimation");
        if (!isAdLoaded) {
            L.d("csc", "isAdLoade" + isAdLoaded);
            addRatingView();
        }
        L.d("csc", "set visibility");
        mainLayout.setVisibility(View.VISIBLE);
        // Relative to the view's own size: y goes from one full height below its place to its
        // place, while x stays put.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(900);
        animation.setInterpolator(new AccelerateInterpolator());
        mainLayout.startAnimation(animation);
    }



}
