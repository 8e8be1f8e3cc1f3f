/*
 * Scatters a random set of device icons around the centre of the view and fades them in and out
 * one after another, with a new set each cycle. startAnimate runs an endless ObjectAnimator on the
 * no-op "icon" property only as a timer: each repeat calls refresh, which replaces every child
 * with 1 to 6 new icons, each tagged with a Point. onLayout centres each child on its Point.
 * stopAnimate, or detaching the view, cancels the timer. Positions come from getWidth and
 * getHeight, so icons made before the first layout gather around (0, 0).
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
 * 自定义的随机生成设备图标并闪烁显示的view
 */

public class RandomDevicesView extends ViewGroup {

    /**
     * Angle in degrees for the next icon; each icon adds 80 and nothing resets it, so icons go on
     * around the circle at 180, 260, 340, 420 and so on.
     */
    private float mExistAngle = 180;
    /**
     * Base radius in pixels: 100 dp plus 0.5, for example 300.5 at density 3.
     */
    private float mCircle = 0;
    /**
     * Icons of the current round, keyed "0" to "n-1" in the order they were made; the key sets the
     * fade delay.
     */
    public HashMap<String, View> mIconViews;
    private ObjectAnimator mAnimator;
    private Context mContext;

    public RandomDevicesView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public RandomDevicesView(Context context, AttributeSet attrs) {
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
     * The getter and setter only let ObjectAnimator resolve the "icon" property; the value stays 0
     * and nothing is drawn from it.
     */
    public int getIcon() {
        return 0;
    }

    public void setIcon(final int j) {
    }

    public void startAnimate() {
        // Prevents a second timer while one runs; a cancelled or ended animator is replaced with a
        // new one.
        if (mAnimator == null || !mAnimator.isRunning()) {
            // With a single value the animator runs from getIcon(), which is 0, to 0, so only its
            // timing matters.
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
            // The icons are refreshed only on a repeat, so the first set appears about 1000 ms
            // after start and a new set every 1000 ms after that.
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
        // Drops the old icons without an immediate relayout; the single requestLayout after the
        // new icons are added lays them all out at once.
        removeAllViewsInLayout();
        mIconViews.clear();
        // nextInt(6) gives 0 to 5, so each round shows 1 to 6 icons.
        int count = new Random().nextInt(6) + 1;
        for (int i = 0; i < count; i++) {
            View icon = newDeviceView();
            // Each icon stays invisible until its delayed fade starts.
            icon.setAlpha(0f);
            addView(icon);
            mIconViews.put(String.valueOf(i), icon);
        }
        requestLayout();

        //依次延时播放淡入淡出动画
        for (int i = 0; i < getRandomCount(); i++) {
            if (mIconViews != null && mIconViews.containsKey(String.valueOf(i))) {
                final View v = mIconViews.get(String.valueOf(i));
                // Keyframes 0, 1, 1, 0 over 1000 ms give a fade in, a hold at full opacity, then a
                // fade out.
                ObjectAnimator lightAnim = ObjectAnimator.ofFloat(v, "alpha", 0f, 1f, 1f, 0f);
                lightAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        v.invalidate();
                    }
                });
                lightAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                lightAnim.setDuration(1000);
                // Icon i starts after i * 200 ms; with 6 icons the fades start at 0, 200, 400,
                // 600, 800 and 1000 ms.
                v.postDelayed(new AnimationRun(lightAnim), i * 200);
            }
        }
    }

    private View newDeviceView() {
        // Weights by roll: gr 0–9 (10%), h8 10–24 (15%), h9 25–39 (15%), m0 40–44 (5%), ir 45–59
        // (15%), kd 60–79 (20%), ip 80–99 (20%).
        int roll = new Random().nextInt(100);
        View result = new ImageView(mContext);

        if (roll < 10 && roll >= 0) {
            result.setBackgroundResource(R.drawable.gr);
        } else if (roll < 25 && roll >= 10) {
            result.setBackgroundResource(R.drawable.h8);
        } else if (roll < 40 && roll >= 25) {
            result.setBackgroundResource(R.drawable.h9);
        } else if (roll < 45 && roll >= 40) {
            result.setBackgroundResource(R.drawable.m0);
        } else if (roll < 60 && roll >= 45) {
            result.setBackgroundResource(R.drawable.ir);
        } else if (roll < 80 && roll >= 60) {
            result.setBackgroundResource(R.drawable.kd);
        } else {
            result.setBackgroundResource(R.drawable.ip);
        }

        Point p = new Point();
        // Radius between mCircle and 1.5 times mCircle, for example 300 to 450 pixels when mCircle
        // is 300.5.
        int temp = (int) (mCircle * (1 + Math.random() / 2));
        // Example: at 180 degrees the icon sits at x = width/2 - temp and at about y = height/2.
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
            // Every child must carry a Point tag from newDeviceView; a child added any other way
            // fails this cast.
            Point p = (Point) child.getTag();
            child.layout(p.x - child.getMeasuredWidth() / 2,
                    p.y - child.getMeasuredHeight() / 2,
                    p.x + child.getMeasuredWidth() / 2,
                    p.y + child.getMeasuredHeight() / 2);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each child gets the parent's own specs, so an icon measures at its drawable size up to
        // the parent's bounds.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0, j = getChildCount(); i < j; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Posted with a delay so each icon's fade starts at its place in the sequence.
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
