/*
 * Base for screens that a right swipe closes. Every touch goes to a gesture detector first, and a
 * qualifying fling finishes the activity. It sets no layout itself, so subclasses call
 * setContentView after super.onCreate.
 */
package com.obnelio.wifi.activity;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.obnelio.wifi.base.BaseActivity;

/**
 * A screen that a swipe to the right closes.
 */
public class SlideToCloseActivity extends BaseActivity {

    private GestureDetector gestures;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gestures = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
                // A fling counts only if it moves right by more than a third of the window width
                // (integer division: 1080 px gives 360 px) and is faster horizontally than
                // vertically; a null down event never counts.
                if (down != null && up.getX() - down.getX() > getWindow().getDecorView().getWidth() / 3
                        && Math.abs(velocityX) > Math.abs(velocityY)) {
                    finish();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A consumed fling does not reach the views; any other touch follows normal dispatch.
        return gestures.onTouchEvent(event) || super.dispatchTouchEvent(event);
    }
}
