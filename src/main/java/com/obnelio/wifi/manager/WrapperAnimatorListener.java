package com.obnelio.wifi.manager;

import android.animation.Animator;

/**
 * An animator listener whose callbacks do nothing; override the ones needed.
 */
public class WrapperAnimatorListener implements Animator.AnimatorListener {
    @Override
    public void onAnimationStart(Animator animation) {
    }

    /**
     * A cancel also ends in onAnimationEnd, so code here runs on both.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
