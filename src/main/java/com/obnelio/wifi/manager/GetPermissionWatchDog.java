/*
 * Polls the app-ops mode for usage access on the main thread: start() posts the first check one
 * second later, and each check either posts itself again or, once access is allowed, stops and
 * calls every registered listener with PERMISSION_USAGE_STATS. stop() cancels the pending check;
 * listeners stay registered across runs.
 */
package com.obnelio.wifi.manager;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches, once a second while started, for the user to grant usage access in the settings.
 */
public class GetPermissionWatchDog {

    public static final int PERMISSION_USAGE_STATS = 1;
    private static final long INTERVAL_MS = 1000;
    private static GetPermissionWatchDog instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lets a listener remove itself inside onPermissionGrandted without breaking the
     * loop that is calling it.
     */
    private final List<PermissionListener> listeners = new CopyOnWriteArrayList<>();
    private boolean running;

    public interface PermissionListener {
        void onPermissionGrandted(int permissionType);
    }

    private final Runnable watch = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            if (isUsageAccessGranted()) {
                // Cleared before the listeners run, so polling ends after one grant and a listener
                // may call start() again.
                running = false;
                for (PermissionListener listener : listeners) {
                    listener.onPermissionGrandted(PERMISSION_USAGE_STATS);
                }
            } else {
                handler.postDelayed(this, INTERVAL_MS);
            }
        }
    };

    private GetPermissionWatchDog(Context context) {
        // The application context keeps the singleton from holding an activity; only the first
        // getInstance caller's context is used.
        this.context = context.getApplicationContext();
    }

    public static synchronized GetPermissionWatchDog getInstance(Context context) {
        if (instance == null) {
            instance = new GetPermissionWatchDog(context);
        }
        return instance;
    }

    public void addWatchdogEventListener(PermissionListener listener) {
        listeners.add(listener);
    }

    public void removeWatchdogEventListener(PermissionListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (!running) {
            running = true;
            handler.postDelayed(watch, INTERVAL_MS);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(watch);
    }

    private boolean isUsageAccessGranted() {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED counts; MODE_DEFAULT or MODE_IGNORED keep the polling going.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName())
                == AppOpsManager.MODE_ALLOWED;
    }
}
