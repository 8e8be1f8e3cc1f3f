/*
 * Draws ten concentric circles filled with a radial gradient, each one growing from nothing to
 * twice the view's half-width while fading out, staggered over a repeating 3500 ms cycle. onDraw
 * draws only while mStartAnimate is true, and it measures time from the first frame drawn in that
 * state. Ripples depend on wall-clock time, so they move only as often as the view is redrawn.
 * onDetachedFromWindow cancels mValueAnimator if it has started.
 */
package com.obnelio.wifi.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import pro.freewifi.password.R;

public class WaterAnimationView extends View {
    boolean mStartAnimate;
    long mDrawingStartTime;

    Paint mPaint;
    Paint mMainPaint;
    ValueAnimator mValueAnimator;
    int mWaveCount = 10;
    int mActionBarHeight;
    float mMainCircleRadius;

    /**
     * Gradient colours: transparent in the centre and at the middle stop, blending to R.color.cu
     * at the edge. This field initializer calls getResources() while the constructor runs.
     */
    private int[] colors=new int[]{0,0,getResources().getColor(R.color.cu)} ;
    RadialGradient mRadialGradient;
    /**
     * A linear interpolator, so the ripple scale grows at a constant rate.
     */
    LinearInterpolator mInterpolator=new LinearInterpolator();

    public WaterAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mActionBarHeight = (int) (48 * getResources().getDisplayMetrics().density + 0.5f);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mMainPaint = new Paint();
        mMainPaint.setColor(getResources().getColor(R.color.cu));
        mMainPaint.setAntiAlias(true);
        mMainCircleRadius = 8 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mValueAnimator != null&&mValueAnimator.isStarted()) {
            mValueAnimator.cancel();
        }
    }




    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mStartAnimate) {
            // A value of 0 means no frame has been drawn yet; stamping the time here makes the
            // first ripple start at scale 0.
            if (mDrawingStartTime == 0) {
                mDrawingStartTime = System.currentTimeMillis();
            }
            // Built on the first drawn frame, when the width and height are known, and then kept,
            // so a later size change still uses the first size.
            if (mRadialGradient == null) {
                mRadialGradient = new RadialGradient(getWidth() / 2, getHeight() / 2, getWidth() / 2, colors, new float[]{0.0f, 0.5f,1.0f
                }, Shader.TileMode.MIRROR);
                mPaint.setShader(mRadialGradient);
            }
            long now = System.currentTimeMillis();
            long duration = now - mDrawingStartTime;
            int rippleCount = mWaveCount;
            // each ripple is offset in time so that they spread out evenly over one 3500 ms cycle
            for (int i = 0; i < rippleCount; i++) {
                // With 10 ripples the offset step is 350 ms; at duration 1000 the ripples get
                // 1000, 650, 300 and then -50.
                long ripple = duration - (3500 / rippleCount) * i;
                ripple = ripple % 3500;
                // Java's % keeps the sign, so a ripple that has not started stays negative. Each
                // later ripple has a larger offset, so return ends the whole frame; in the example
                // above only three ripples draw.
                if (ripple < 0) {
                    return;
                }
                canvas.save();
                float factor = (ripple * 1.0f) / 3500;
                // A linear curve gives scale = 2 * factor; for example, ripple 1750 ms gives
                // factor 0.5, scale 1.0 and alpha 127.
                float scale = mInterpolator.getInterpolation(factor) * 2;
                canvas.scale(scale, scale, getWidth() / 2, getHeight() / 2);
                // Alpha falls from 255 at scale 0 to 0 at scale 2, so each ripple vanishes as it
                // reaches full size.
                mPaint.setAlpha((int) (255 * (1 - scale / 2.0f)));

                canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, mPaint);
                canvas.restore();
            }
        }
    }

}
