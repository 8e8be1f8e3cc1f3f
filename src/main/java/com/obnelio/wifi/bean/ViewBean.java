package com.obnelio.wifi.bean;

/**
 * EventBus event: the Wi-Fi page is shown again, so its gift animation restarts.
 */
public class ViewBean {
}
