// Stand-in for the swipe SDK com.google.android.gms.swipe (not served): keeps its feature switch.
package com.google.android.gms.swipe;

public class SwipeSdk {

    public static boolean enabled;

    public static void setEnable(boolean enable) {
        enabled = enable;
    }
}
