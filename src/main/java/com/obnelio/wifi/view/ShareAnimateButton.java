/*
 * Inflates layout cj, which holds a share layout and a normal layout, and forwards clicks on a
 * mask image to an OnWrapClickListener. setShareMode shows one layout and hides the other, with
 * share mode shown at start. Two animator sets are loaded from resources during init. When the
 * view is detached, mAnimator is cancelled if it is running or started.
 */
package com.obnelio.wifi.view;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import pro.freewifi.password.R;

public class ShareAnimateButton extends RelativeLayout {

    private AnimatorSet mAnimator;
    private OnWrapClickListener mOnWrapClickListener;
    private final String TAG = getClass().getSimpleName();
    private AnimatorSet mRightOutAnimtorSet;
    private AnimatorSet mLeftInAnimtorSet;
    private FrameLayout mMainLayout;
    private RelativeLayout mShareLayout;
    private RelativeLayout mNormalLayout;
    private ImageView mMaskImageView;
    private Context mContext;

    public ShareAnimateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.cj, this);
        mMainLayout = (FrameLayout) findViewById(R.id.o7);
        mShareLayout = (RelativeLayout) findViewById(R.id.o8);
        mNormalLayout = (RelativeLayout) findViewById(R.id.o9);
        mMaskImageView = (ImageView) findViewById(R.id.share_mask);

        mRightOutAnimtorSet = (AnimatorSet) AnimatorInflater
                .loadAnimator(context, R.animator.b);
        mLeftInAnimtorSet = (AnimatorSet) AnimatorInflater
                .loadAnimator(context, R.animator.a);

        // Same start state as setShareMode(true).
        mNormalLayout.setVisibility(GONE);
        mShareLayout.setVisibility(VISIBLE);
    }

    /**
     * Exactly one of the two layouts is visible after each call.
     */
    public void setShareMode(boolean isShareMode) {
        if (isShareMode) {
            mNormalLayout.setVisibility(GONE);
            mShareLayout.setVisibility(VISIBLE);
        } else {
            mShareLayout.setVisibility(GONE);
            mNormalLayout.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // isStarted also covers a set still waiting out its start delay, which isRunning does not
        // report.
        if (mAnimator != null && (mAnimator.isRunning() || mAnimator.isStarted()))
            mAnimator.cancel();
    }

    /**
     * The mask has no click handler until this is called; the handler reads the field at click
     * time, so the latest listener is used and a null one is ignored.
     */
    public void setOnWrapClickListener(OnWrapClickListener listener) {
        mOnWrapClickListener = listener;
        // The mask lies over both modes, so it takes every click on the button.
        mMaskImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnWrapClickListener != null) {
                    mOnWrapClickListener.onFABClick(v);
                }
            }
        });
    }


    public interface OnWrapClickListener {
        void onFABClick(View v);
    }

}
