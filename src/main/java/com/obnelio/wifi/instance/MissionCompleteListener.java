package com.obnelio.wifi.instance;

/**
 * Told that the speed test ended: its unit, value, and whether it was cut short.
 */
public interface MissionCompleteListener {
    /**
     * interrupted is true when the test was cut short.
     */
    void onMissionComlete(String unit, String value, boolean interrupted);
}
