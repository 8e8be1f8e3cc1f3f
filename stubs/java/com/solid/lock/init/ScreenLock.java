// Stand-in for the lock-screen SDK com.solid.lock (not served): keeps its feature switches; the
// gift ad it would show is an ad, and none is shown.
package com.solid.lock.init;

import android.util.Log;

public class ScreenLock {

    private static final ScreenLock INSTANCE = new ScreenLock();
    public boolean usingClean;
    public boolean usingLock;
    public boolean usingWifiCheck;

    public static ScreenLock getInstance() {
        return INSTANCE;
    }

    public void setIsUsingClean(boolean using) {
        usingClean = using;
    }

    public void setIsUsingLock(boolean using) {
        usingLock = using;
    }

    public void setIsUsingWifiCheck(boolean using) {
        usingWifiCheck = using;
    }

    public void showGiftAd(String slot, int color, long durationMs) {
        Log.d("ScreenLock", "no gift ad for " + slot);
    }
}
