package com.lorsatia.tbird.core.action;

import android.net.ConnectivityManager;

/**
 * The broadcast actions a monitor reacts to.
 */
public enum MonitorAction {
    SimStateChanged("android.intent.action.SIM_STATE_CHANGED"),
    RatStateChanged("android.intent.action.RADIO_TECHNOLOGY"),
    ConnectivityChanged(ConnectivityManager.CONNECTIVITY_ACTION),
    TetherStateChanged("android.net.conn.TETHER_STATE_CHANGED"),
    /**
     * A null action keeps Unknown out of registration and out of matching.
     */
    Unknown(null);

    public final String action;

    MonitorAction(String action) {
        this.action = action;
    }

    /** Never null: an action that no constant names gives Unknown. */
    public static MonitorAction fromAction(String action) {
        for (MonitorAction monitorAction : values()) {
            // Skipping null actions keeps Unknown from matching. A null argument also ends at
            // Unknown.
            if (monitorAction.action != null && monitorAction.action.equals(action)) {
                return monitorAction;
            }
        }
        return Unknown;
    }
}
