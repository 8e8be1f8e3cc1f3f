/*
 * Scatters one to six Wi-Fi signal icons, each one of two images at even odds, around the centre
 * of the view and fades them in and out in turn. startAnimate runs an endless one-second
 * ObjectAnimator on the no-op "icon" property as a timer, and each repeat calls refresh to replace
 * all children with a new random set. Each icon carries a Point tag giving its centre, which
 * onLayout uses. stopAnimate or detaching cancels the timer. Placement uses the current width and
 * height, so it needs a laid-out view.
 */
package com.obnelio.wifi.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Random;

import pro.freewifi.password.R;

/**
 * 自定义的随机生成Wifi信号图标并闪烁显示的view
 */

public class RandomWifiIconView extends ViewGroup {

    /**
     * Next icon angle in degrees; it grows by 80 per icon across rounds, with cos and sin wrapping
     * it.
     */
    private float mExistAngle = 180;
    /**
     * Base radius in pixels, 100 dp plus 0.5; icons sit 1 to 1.5 times this far from the centre.
     */
    private float mCircle = 0;
    public HashMap<String, View> mIconViews;
    private ObjectAnimator mAnimator;
    private Context mContext;

    public RandomWifiIconView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public RandomWifiIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        mIconViews = new HashMap<>();
        float mdel = 0.5f;
        float density = getResources().getDisplayMetrics().density;
        mCircle = mdel + 100f * density;
    }


    private int getRandomCount() {
        return mIconViews.size();
    }

    public void stopAnimate() {
        invalidate();
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }


    /**
     * The getter and setter only give the timer animator a property to drive; the value never
     * changes anything.
     */
    public int getIcon() {
        return 0;
    }

    public void setIcon(final int j) {
    }

    public void startAnimate() {
        if (mAnimator == null || !mAnimator.isRunning()) {
            // From getIcon()'s 0 to 0 over 1000 ms, repeated without end; only the repeat
            // callbacks matter.
            mAnimator = ObjectAnimator.ofInt(this, "icon", 0);
            mAnimator.setDuration(1000);

            mAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    refresh();
                    invalidate();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            // The first refresh comes at the first repeat, about 1000 ms after start, then once a
            // second.
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.setRepeatMode(ValueAnimator.REVERSE);
            mAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The endless timer ends with the view, so it no longer refreshes a view that is gone.
        stopAnimate();
        mIconViews.clear();
    }


    public void refresh() {
        // The old icons go without an immediate relayout; the requestLayout below handles the
        // whole new set.
        removeAllViewsInLayout();
        mIconViews.clear();
        // nextInt(6) + 1 gives 1 to 6 icons per round.
        int count = new Random().nextInt(6) + 1;
        for (int i = 0; i < count; i++) {
            View icon = newDeviceView();
            icon.setAlpha(0f);
            addView(icon);
            mIconViews.put(String.valueOf(i), icon);
        }
        requestLayout();

        //依次延时播放淡入淡出动画
        for (int i = 0; i < getRandomCount(); i++) {
            if (mIconViews != null && mIconViews.containsKey(String.valueOf(i))) {
                final View v = mIconViews.get(String.valueOf(i));
                // Opacity goes 0, 1, 1, 0 over 1000 ms: fade in, hold, fade out.
                ObjectAnimator lightAnim = ObjectAnimator.ofFloat(v, "alpha", 0f, 1f, 1f, 0f);
                lightAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        v.invalidate();
                    }
                });
                lightAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                lightAnim.setDuration(1000);
                // Icon i fades after i * 200 ms, for example at 0, 200 and 400 ms for three icons.
                v.postDelayed(new AnimationRun(lightAnim), i * 200);
            }
        }
    }


    private View newDeviceView() {

        View result = new ImageView(mContext);

        int roll;
        // Rolls 50 to 99 pick ot and 0 to 49 pick oz, an even split.
        if ((roll = new Random().nextInt(100)) >= 50) {
            result.setBackgroundResource(R.drawable.ot);
        } else result.setBackgroundResource(R.drawable.oz);


        Point p = new Point();
        // For example mCircle 300.5 gives a radius of 300 to 450 pixels.
        int temp = (int) (mCircle * (1 + Math.random() / 2));
        // At the starting angle of 180 degrees the first icon lies straight to the left of the
        // centre.
        p.x = (int) (getWidth() / 2 + temp * Math.cos(mExistAngle * (Math.PI / 180)));
        p.y = (int) (getHeight() / 2 + temp * Math.sin(mExistAngle * (Math.PI / 180)));
        mExistAngle += 80;

        result.setTag(p);
        return result;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0, j = getChildCount(); i < j; i++) {
            View child = getChildAt(i);
            // The Point comes from newDeviceView, so every child must have been made there.
            Point p = (Point) child.getTag();
            child.layout(p.x - child.getMeasuredWidth() / 2,
                    p.y - child.getMeasuredHeight() / 2,
                    p.x + child.getMeasuredWidth() / 2,
                    p.y + child.getMeasuredHeight() / 2);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0, j = getChildCount(); i < j; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Starts one icon's fade when its posted delay runs out.
     */
    private class AnimationRun implements Runnable {
        ObjectAnimator mAnimator = null;

        public AnimationRun(ObjectAnimator lightAnim) {
            mAnimator = lightAnim;
        }

        @Override
        public void run() {
            if (mAnimator != null)
                mAnimator.start();
        }
    }
}
