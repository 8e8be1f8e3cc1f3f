/*
 * Answers whether the device has an active network, asking NetworkUtil with the application
 * context that GlobalContext holds.
 */
package com.obnelio.wifi.utils;

import com.obnelio.commonlib.tools.GlobalContext;
import com.solid.util.NetworkUtil;

public class NetTool {

    /** Whether a network is connected. */
    public static boolean isNetConnect() {
        return NetworkUtil.isNetworkActive(GlobalContext.getAppContext());
    }
}
