package com.obnelio.wifi.instance;

/**
 * Shown the current Wi-Fi session's duration and traffic, as texts.
 */
public interface UiInstance {
    /**
     * Both arrive already formatted and are shown as given.
     */
    void updateUi(String duration, String traffic);
}
