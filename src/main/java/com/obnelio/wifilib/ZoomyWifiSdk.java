package com.obnelio.wifilib;

import com.obnelio.commonlib.tools.GlobalContext;
import com.obnelio.commonlib.tools.PreferenceHelper;
import com.obnelio.wifilib.wificore.ZoomyWifiManager;

/**
 * The library's entry point. The application sets GlobalContext before any screen asks for it.
 */
public class ZoomyWifiSdk {

    /** The password server's host when the setting names none. */
    public static final String DEFAULT_SERVER_HOST = "api.example";

    public static ZoomyWifiManager getWifiManager() {
        return ZoomyWifiManager.getInstance(GlobalContext.getAppContext());
    }

    /** The address of a path on the password server, e.g. getServerUrl("/wifi/share"). */
    public static String getServerUrl(String path) {
        return "http://" + PreferenceHelper.getString(ZoomyWifiConstant.PrefKey.SERVER_HOST, DEFAULT_SERVER_HOST) + path;
    }
}
