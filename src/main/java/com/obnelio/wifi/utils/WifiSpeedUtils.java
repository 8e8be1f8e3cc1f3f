/*
 * Between startReceiver and closeReceiver, a runnable on the main looper samples the device's
 * total received plus sent bytes once a second. It divides the growth since the previous sample by
 * the elapsed time and hands the rate to every listener. The first sample after a start only
 * records a baseline, so listeners hear nothing until the second one.
 */
package com.obnelio.wifi.utils;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;

import com.obnelio.wifi.instance.SpeedInstance;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * While started, samples the device's traffic every second and tells its listeners the bytes per
 * second.
 */
public class WifiSpeedUtils {

    private static final long INTERVAL_MS = 1000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<SpeedInstance> listeners = new CopyOnWriteArrayList<>();
    /**
     * -1 marks that no baseline has been taken yet, so the first sample reports nothing.
     */
    private long lastBytes = -1;
    private long lastTime;

    private final Runnable sample = new Runnable() {
        @Override
        public void run() {
            long bytes = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
            long now = System.currentTimeMillis();
            // A zero or backward time step is skipped, which also keeps the division below from
            // dividing by zero.
            if (lastBytes >= 0 && now > lastTime) {
                // Scales to one second, e.g. 500,000 bytes over 1250 ms gives 500,000 × 1000 /
                // 1250 = 400,000 bytes per second; a counter drop counts as 0.
                double perSecond = Math.max(0, bytes - lastBytes) * 1000.0 / (now - lastTime);
                for (SpeedInstance listener : listeners) {
                    listener.updateSpeed(perSecond);
                }
            }
            lastBytes = bytes;
            lastTime = now;
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public WifiSpeedUtils(Context context) {
    }

    public void addSpeedListener(SpeedInstance listener) {
        // Duplicates are not checked, so a listener added twice is called twice per sample.
        listeners.add(listener);
    }

    public void removeSpeedListener(SpeedInstance listener) {
        listeners.remove(listener);
    }

    public void startReceiver() {
        // Removing any pending sample first keeps a second start from running two loops, and
        // resetting the baseline keeps the gap since the last stop out of the first rate.
        handler.removeCallbacks(sample);
        lastBytes = -1;
        handler.post(sample);
    }

    public void closeReceiver() {
        handler.removeCallbacks(sample);
    }
}
