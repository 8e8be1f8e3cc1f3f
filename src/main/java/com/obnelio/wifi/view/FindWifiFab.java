/*
 * A floating action button that pulses its scale while attached to a window. It creates a new
 * endlessly repeating animator on each attach, and stopAnim or detaching cancels it and restores
 * the normal size.
 */
package com.obnelio.wifi.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;

/**
 * The button to the hotspot map; it pulses while the page looks for shared passwords, until
 * stopAnim.
 */
public class FindWifiFab extends FloatingActionButton {

    private ObjectAnimator pulse;

    public FindWifiFab(Context context) {
        super(context);
    }

    public FindWifiFab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The scale runs from 1 to 1.15 and back; it is rebuilt on every attach, so a button
        // attached again pulses again even after stopAnim.
        pulse = ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofFloat(SCALE_X, 1f, 1.15f),
                PropertyValuesHolder.ofFloat(SCALE_Y, 1f, 1.15f));
        pulse.setDuration(600);
        pulse.setRepeatCount(ValueAnimator.INFINITE);
        pulse.setRepeatMode(ValueAnimator.REVERSE);
        pulse.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnim();
        super.onDetachedFromWindow();
    }

    public void stopAnim() {
        if (pulse != null) {
            pulse.cancel();
            pulse = null;
        }
        // Cancelling leaves the scale wherever the animation was, so it is set back to 1
        // explicitly.
        setScaleX(1f);
        setScaleY(1f);
    }
}
