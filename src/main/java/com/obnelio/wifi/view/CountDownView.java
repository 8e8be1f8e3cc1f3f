/*
 * Shows a countdown ring that empties clockwise from the top, with the whole seconds left drawn in
 * its centre. setProperty sets the colours, stroke and duration and should come before start,
 * which builds a linear animator from 1 to 0 over the duration. Each animation frame stores the
 * remaining fraction and redraws, and the end calls the callback. Detaching from the window
 * cancels the animator without calling the callback.
 */
package com.obnelio.wifi.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The splash screen's countdown: a ring that empties over the duration, with the seconds left in it.
 */
public class CountDownView extends View {

    public interface EndCallBack {
        void endCallBack();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int backgroundColor = Color.BLACK;
    private int progressColor = Color.YELLOW;
    private int strokeWidth = 10;
    private long durationMs = 5000;
    private float remaining = 1f;
    private EndCallBack callBack;
    private ValueAnimator animator;

    public CountDownView(Context context) {
        super(context);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProperty(int backgroundColor, int progressColor, int strokeWidth, long durationMs) {
        this.backgroundColor = backgroundColor;
        this.progressColor = progressColor;
        this.strokeWidth = strokeWidth;
        this.durationMs = durationMs;
        invalidate();
    }

    public void setCallBack(EndCallBack callBack) {
        this.callBack = callBack;
    }

    /** Skipping is closed until the countdown runs. */
    public boolean isCloseDisabled() {
        // True only until start has run; the animator is never cleared afterwards, so this stays
        // false even after the countdown ends.
        return animator == null;
    }

    public void start() {
        // Each start builds a new animator from the durationMs in effect at that moment, so
        // setProperty must come first to change the duration.
        animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(durationMs);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                remaining = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (callBack != null) {
                    callBack.endCallBack();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Listeners are removed before cancel because a cancelled animator still reports its end,
        // which would otherwise fire the end callback for a view that is gone.
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by half the stroke keeps the stroked ring inside the view bounds.
        float half = strokeWidth / 2f;
        ring.set(half, half, getWidth() - half, getHeight() - half);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        canvas.drawOval(ring, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(progressColor);
        // The sweep shrinks with the remaining fraction, e.g. 0.25 left draws 90 degrees from the
        // top.
        canvas.drawArc(ring, -90, 360 * remaining, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextSize(getHeight() / 3f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Rounds up so the count shows 5 for the whole first second, e.g. 0.5 × 5000 ms = 2500 ms,
        // which shows 3.
        String seconds = String.valueOf((int) Math.ceil(remaining * durationMs / 1000f));
        canvas.drawText(seconds, getWidth() / 2f, getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
