// Stand-in for the lock-screen SDK com.solid.lock (not served): its dp to pixel helper.
package com.solid.lock.util;

import android.content.res.Resources;

public class Utils {
    public static int dip2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
