package com.obnelio.wifi.bean;

/**
 * EventBus event: the Tools page opened the password of the current Wi-Fi.
 */
public class WifiBean {
}
