/*
 * Converts the screen's pixel size to dp by dividing by the display density and truncating: 1080
 * px at density 2.625 gives 411 dp, not 411.4.
 */
package com.obnelio.wifi.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class AppUtils {

    public static int getScreenWidthInDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (metrics.widthPixels / metrics.density);
    }

    public static int getScreenHightInDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (metrics.heightPixels / metrics.density);
    }
}
