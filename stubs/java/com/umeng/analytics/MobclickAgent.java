// Stand-in for Umeng analytics (not served; it reports to Umeng's servers): logs each event.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public static void onEvent(Context context, String event) {
        Log.d(TAG, "event " + event);
    }

    public static void onEvent(Context context, String event, Map<String, String> values) {
        Log.d(TAG, "event " + event + " " + values);
    }

    public static void onPageStart(String page) {
        Log.d(TAG, "page start " + page);
    }

    public static void onPageEnd(String page) {
        Log.d(TAG, "page end " + page);
    }
}
