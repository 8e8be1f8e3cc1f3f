/*
 * Draws expanding, fading ripple circles, like WaterAnimationView, but runs them itself through
 * startAnimate and stopWave. startAnimate sets mStartAnimate and starts an endless ValueAnimator
 * whose only job is to invalidate the view on every frame. onDraw then places up to ten ripples by
 * the wall-clock time since its first frame. stopWave clears the flag, redraws once so nothing is
 * drawn, and cancels the animator; detaching from the window also cancels it.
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
import android.view.animation.DecelerateInterpolator;

import pro.freewifi.password.R;

public class WaveView extends View {
    boolean mStartAnimate;
    long mDrawingStartTime;
    Paint mPaint;
    Paint mMainPaint;
    ValueAnimator mValueAnimator;
    int mWaveCount = 10;
    int mActionBarHeight;
    float mMainCircleRadius;

    RadialGradient mRadialGradient;
    /**
     * The decelerating curve makes each ripple grow quickly at first and slow down as it nears
     * full size.
     */
    DecelerateInterpolator mDecelerateInterpolator=new DecelerateInterpolator();

    public WaveView(Context context) {
        super(context);
        init();
    }
    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mActionBarHeight = (int) (48 * getResources().getDisplayMetrics().density + 0.5f);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mMainPaint = new Paint();
        mMainPaint.setColor(0xFFF89B31);
        mMainPaint.setAntiAlias(true);
        mMainCircleRadius = 8 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void stopWave() {
        // The flag is cleared before invalidate so that the next onDraw draws nothing.
        // mDrawingStartTime is not reset, so a later startAnimate continues the ripple phase from
        // the first start.
        mStartAnimate = false;
        invalidate();
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
        }
    }

    public void startAnimate() {
        // Stops a second call from starting another animator while one is still running.
        if (mValueAnimator != null && mValueAnimator.isRunning()) {
            return;
        }
        mStartAnimate = true;
        // setFrameDelay is static, so this request for 25 ms between frames (about 40 frames per
        // second) applies to every ValueAnimator in the process.
        ValueAnimator.setFrameDelay(25);
        // The animated values are never read; the one-hour duration and INFINITE repeat just keep
        // the update callbacks coming until cancel.
        mValueAnimator = ValueAnimator.ofInt(0, Integer.MAX_VALUE);
        mValueAnimator.setDuration(60 * 60 * 1000);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidate();
            }
        });
        mValueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mValueAnimator.setRepeatMode(ValueAnimator.RESTART);
        mValueAnimator.start();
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
            if (mDrawingStartTime == 0) {
                mDrawingStartTime = System.currentTimeMillis();
            }
            if (mRadialGradient == null) {
                // The centre is transparent, blending to R.color.ao at 85% of the radius and to
                // R.color.ap at the edge.
                mRadialGradient = new RadialGradient(getWidth() / 2, getHeight() / 2, getWidth() / 2, new int[]{0,getResources().getColor(R.color.ao), getResources().getColor(R.color.ap)}, new float[]{0.0f, 0.85f,1.0f
                }, Shader.TileMode.MIRROR);
                mPaint.setShader(mRadialGradient);
            }
            long now = System.currentTimeMillis();
            long duration = now - mDrawingStartTime;
            int rippleCount = mWaveCount;
            // each ripple is offset in time so that they spread out evenly over one 3500 ms cycle
            for (int i = 0; i < rippleCount; i++) {
                // The offset step is 3500 / 10 = 350 ms; while a ripple's offset is still ahead of
                // the elapsed time, the result is negative and drawing stops below.
                long ripple = duration - (3500 / rippleCount) * i;
                ripple = ripple % 3500;
                if (ripple < 0) {
                    return;
                }
                canvas.save();
                float factor = (ripple * 1.0f) / 3500;
                // With the default factor the curve is 1 - (1 - t)^2; factor 0.5 gives 0.75, so
                // scale is 1.5 and the alpha set next is 63.
                float scale = mDecelerateInterpolator.getInterpolation(factor) * 2;
                canvas.scale(scale, scale, getWidth() / 2, getHeight() / 2);
                mPaint.setAlpha((int) (255 * (1 - scale / 2.0f)));

                canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, mPaint);
                canvas.restore();
            }
        }
    }

}
