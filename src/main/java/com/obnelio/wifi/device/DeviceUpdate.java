package com.obnelio.wifi.device;

/**
 * EventBus event: the devices seen on the network changed.
 */
public class DeviceUpdate {
}
