/*
 * Wraps CircularProgressDrawable and maps this class's two size constants onto its LARGE and
 * DEFAULT styles.
 */
package com.obnelio.wifi.view;

import android.content.Context;
import android.support.v4.widget.CircularProgressDrawable;
import android.view.View;

/**
 * The spinner drawn on the loading panel's image.
 */
public class MaterialProgress extends CircularProgressDrawable {

    public static final int LARGE = 0;
    public static final int DEFAULT = 1;

    public MaterialProgress(Context context, View parent) {
        super(context);
    }

    /** LARGE or DEFAULT. */
    public void updateSizes(int size) {
        // Any value other than LARGE falls back to the DEFAULT style.
        setStyle(size == LARGE ? CircularProgressDrawable.LARGE : CircularProgressDrawable.DEFAULT);
    }
}
