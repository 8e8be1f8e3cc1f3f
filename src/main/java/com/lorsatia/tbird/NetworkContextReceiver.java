/*
 * Registers itself, as soon as it is constructed, for every broadcast action that MonitorAction
 * names. It then hands each intent it receives, unchanged, to the shared NetworkContextMonitor
 * instance.
 */
package com.lorsatia.tbird;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.lorsatia.tbird.core.action.MonitorAction;
import com.lorsatia.tbird.core.context.TrackingContext;
import com.lorsatia.tbird.network.NetworkContextMonitor;

/**
 * Registers itself for the SIM, radio, connectivity and tethering broadcasts and hands each to
 * the network context monitor.
 */
public class NetworkContextReceiver extends BroadcastReceiver {

    public final TrackingContext context;

    public NetworkContextReceiver(TrackingContext context) {
        this.context = context;
        IntentFilter filter = new IntentFilter();
        // Unknown has a null action and is skipped, so the filter holds the four named broadcasts:
        // SIM state, radio technology, connectivity and tethering.
        for (MonitorAction action : MonitorAction.values()) {
            if (action.action != null) {
                filter.addAction(action.action);
            }
        }
        context.getContext().registerReceiver(this, filter);
    }

    @Override
    public void onReceive(android.content.Context unused, Intent intent) {
        NetworkContextMonitor.getInstance().processIntent(intent);
    }
}
