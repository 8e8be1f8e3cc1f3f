package com.obnelio.wifi.bean;

import java.io.Serializable;

/**
 * A device found on the local network.
 */
public class DeviceBean implements Serializable {
    /**
     * Serializable, so a list of these can travel in a Bundle.
     */
    public String ip;
    /** From the ARP table; "" when it is not known. */
    public String mac;
    /** The model for this device, else the address. */
    public String name;

    public DeviceBean(String ip, String mac, String name) {
        this.ip = ip;
        this.mac = mac;
        this.name = name;
    }
}
