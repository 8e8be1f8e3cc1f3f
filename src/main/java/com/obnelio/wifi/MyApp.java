package com.obnelio.wifi;

import android.app.Application;

import com.obnelio.commonlib.tools.GlobalContext;
import com.obnelio.wifilib.ZoomyWifiSdk;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class MyApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because PreferenceHelper and the other statics read this context.
        GlobalContext.setAppContext(this);
        // The Wi-Fi library starts listening to the radio before any screen asks for it.
        ZoomyWifiSdk.getWifiManager();
    }

    /** Sends an analytics event, with one key and value when key is not null. */
    public static void onsendEvent(String event, String key, Long value) {
        Map<String, String> values = new HashMap<>();
        if (key != null) {
            // A null value is sent as the text "null".
            values.put(key, String.valueOf(value));
        }
        // With a null key the event goes out with an empty map.
        MobclickAgent.onEvent(GlobalContext.getAppContext(), event, values);
    }
}
