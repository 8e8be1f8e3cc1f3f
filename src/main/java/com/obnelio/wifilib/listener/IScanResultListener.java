package com.obnelio.wifilib.listener;

import com.obnelio.wifilib.bean.AccessPoint;
import com.obnelio.wifilib.bean.ConnectAccessPoint;

import java.util.List;

/**
 * Gets the access points of each scan, on the main thread; current is never null.
 */
public interface IScanResultListener {
    void onGetScanResult(List<AccessPoint> accessPoints, ConnectAccessPoint current);
}
