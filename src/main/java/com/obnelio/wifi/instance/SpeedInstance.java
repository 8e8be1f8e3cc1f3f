package com.obnelio.wifi.instance;

/**
 * Shown the live throughput of the current Wi-Fi.
 */
public interface SpeedInstance {
    /**
     * In bytes, not bits, per second.
     */
    void updateSpeed(double bytesPerSecond);
}
