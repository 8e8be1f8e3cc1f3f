package com.obnelio.wifi.instance;

/**
 * Shown the live throughput of the current Wi-Fi.
 */
public interface sectityInstance {
    void updatesectity(double bytesPerSecond);
}
