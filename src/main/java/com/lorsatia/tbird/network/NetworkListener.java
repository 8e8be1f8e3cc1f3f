/*
 * Callbacks the network monitor calls for network, SIM and tethering changes. Every registered
 * listener must implement this type.
 */
package com.lorsatia.tbird.network;

import com.lorsatia.tbird.core.event.EventCallback;

public interface NetworkListener extends EventCallback {
    void onNetworkChanged();
    void onSimChanged(boolean isNewSim);
    void onTetherChanged();
}
