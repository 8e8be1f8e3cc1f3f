package com.lorsatia.tbird;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.lorsatia.tbird.core.context.TrackingContext;
import com.lorsatia.tbird.core.event.EventCallback;
import com.lorsatia.tbird.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A monitor with its own thread. Once started, it checks for changes every few minutes
 * (message CHECK_FOR_CHANGES), and tells a newly added listener the current state at once
 * (message FORCE_NOTIFY).
 */
public abstract class BaseMonitor {

    /**
     * Message codes handled on the monitor's thread; the two values must stay distinct so
     * handleMessage can tell a forced notify from a periodic check.
     */
    public static final int FORCE_NOTIFY = 1;
    public static final int CHECK_FOR_CHANGES = 1001;

    protected TrackingContext trackingContext;
    /** Also the lock held while listeners are called or changed. */
    protected final List<EventCallback> listeners = new ArrayList<>();

    private HandlerThread thread;
    private Handler handler;
    private boolean firstCheck;

    /**
     * Sets firstCheck so the first periodic check reports the state. That first check comes after
     * a random interval, not at once.
     */
    public void start(TrackingContext trackingContext) {
        this.trackingContext = trackingContext;
        firstCheck = true;
        thread = new HandlerThread(getClass().getSimpleName());
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                BaseMonitor.this.handleMessage(msg);
            }
        };
        // The first check is delayed like every later one, so start returns without any check
        // having run.
        handler.sendEmptyMessageDelayed(CHECK_FOR_CHANGES, SystemUtil.randomIntervalMs());
    }

    /**
     * Queued messages are dropped before the looper quits, so no check runs after stop.
     * trackingContext is cleared either way, so getContext must not be called after stop.
     */
    public void stop() {
        if (thread != null) {
            handler.removeCallbacksAndMessages(null);
            thread.quit();
            thread = null;
            handler = null;
        }
        trackingContext = null;
    }

    /** Runs on the monitor's thread; the periodic check schedules the next one. */
    protected void handleMessage(Message msg) {
        // Once stop has cleared the handler, a check being handled does not schedule another.
        if (msg.what == CHECK_FOR_CHANGES && handler != null) {
            handler.sendEmptyMessageDelayed(CHECK_FOR_CHANGES, SystemUtil.randomIntervalMs());
        }
    }

    public abstract void processIntent(Intent intent);

    /** True once, for the first periodic check after start, which tells listeners the state. */
    protected boolean hasChanged() {
        boolean changed = firstCheck;
        firstCheck = false;
        return changed;
    }

    public void addListener(EventCallback listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
        // Before start there is no handler and no FORCE_NOTIFY. The listener first hears at the
        // first check, which reports because firstCheck is set.
        if (handler != null) {
            handler.sendEmptyMessage(FORCE_NOTIFY);
        }
    }

    protected void clearListeners() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    public Context getContext() {
        return trackingContext.getContext();
    }
}
