/*
 * Callback through which a data loader returns access points, a success flag and a zoom-adjust
 * flag.
 */
package com.obnelio.wifi.map.inter;

import com.obnelio.wifi.map.model.MapAccessPoint;

import java.util.List;

public interface IMapFragment {
    void onDataPrepared(boolean isSucced, boolean isAdjustZoom, List<MapAccessPoint> data);
}
