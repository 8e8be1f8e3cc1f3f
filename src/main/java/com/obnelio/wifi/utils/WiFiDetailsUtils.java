/*
 * A one-second loop posted on the main looper reads the current access point from ZoomyWifiSdk and
 * the device's total received plus sent bytes, then sends every listener an elapsed-time string
 * and a traffic string. The loop runs only while listeners are registered: adding the first one
 * starts it and removing the last one stops it. The tracked BSSID, its start time and its byte
 * baseline are static, so all instances share them. They restart whenever the connected BSSID
 * changes, and the tracked BSSID is cleared when the connection is not in the CONNECTED state.
 */
package com.obnelio.wifi.utils;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;

import com.obnelio.wifi.instance.UiInstance;
import com.obnelio.wifilib.ZoomyWifiSdk;
import com.obnelio.wifilib.bean.ConnectAccessPoint;
import com.obnelio.wifilib.utils.WifiUtils;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners, every second, how long the current Wi-Fi has been connected and how much
 * traffic passed since.
 */
public class WiFiDetailsUtils {

    private static String trackedBssid;
    private static long connectedSince;
    private static long bytesAtConnect;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<UiInstance> listeners = new CopyOnWriteArrayList<>();

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            update();
            handler.postDelayed(this, 1000);
        }
    };

    public WiFiDetailsUtils(Context context) {
    }

    public void addWifiListener(UiInstance listener) {
        // The list keeps one entry per listener; a duplicate add is ignored.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        // Only the first listener starts the loop; later listeners are served by the loop already
        // running.
        if (listeners.size() == 1) {
            handler.post(tick);
        }
    }

    public void removeWifiListener(UiInstance listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            // Stops the loop when the last listener leaves; the static baseline stays, so a later
            // start keeps counting for the same BSSID.
            handler.removeCallbacks(tick);
        }
    }

    private void update() {
        ConnectAccessPoint current = ZoomyWifiSdk.getWifiManager().getCurrentAP();
        long bytes = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
        String duration = "00:00:00";
        String traffic = formatBytes(0);
        if (WifiUtils.getState(current.getDetailedState()) == NetworkInfo.State.CONNECTED) {
            // A different BSSID restarts both the clock and the byte baseline; the same BSSID
            // keeps counting from its first sighting.
            if (!current.getBssid().equals(trackedBssid)) {
                trackedBssid = current.getBssid();
                connectedSince = System.currentTimeMillis();
                bytesAtConnect = bytes;
            }
            long seconds = (System.currentTimeMillis() - connectedSince) / 1000;
            // Splits the seconds into hours, minutes and seconds, e.g. 3725 s gives 1, 62 % 60 = 2
            // and 5, shown as "01:02:05".
            duration = String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
            // Clamped at zero in case the system counters now read below the baseline.
            traffic = formatBytes(Math.max(0, bytes - bytesAtConnect));
        } else {
            // Clearing the BSSID makes a reconnect to the same access point start again from zero.
            trackedBssid = null;
        }
        for (UiInstance listener : listeners) {
            listener.updateUi(duration, traffic);
        }
    }

    static String formatBytes(long bytes) {
        // Below 1,048,576 bytes the value is shown in KB, e.g. 1536 gives "1.5 KB"; from there on
        // in MB, e.g. 5,242,880 gives "5.0 MB".
        if (bytes >= 1024 * 1024) {
            return String.format(Locale.US, "%.1f MB", bytes / 1024f / 1024f);
        }
        return String.format(Locale.US, "%.1f KB", bytes / 1024f);
    }
}
