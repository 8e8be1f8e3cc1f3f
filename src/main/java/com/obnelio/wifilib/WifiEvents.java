package com.obnelio.wifilib;

/**
 * Events the library posts on EventBus.
 */
public class WifiEvents {

    /** The radio's state changed; state is one of WifiManager.WIFI_STATE_*. */
    public static class WifiStateChangedEvent {
        public int state;

        public WifiStateChangedEvent(int state) {
            this.state = state;
        }
    }
}
