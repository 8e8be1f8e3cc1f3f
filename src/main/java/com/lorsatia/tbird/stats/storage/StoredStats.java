package com.lorsatia.tbird.stats.storage;

import com.lorsatia.tbird.collector.TrafficTable;

import java.io.Serializable;

/**
 * To be used to store a snapshot in persistent storage
 */

public final class StoredStats implements Serializable {
    /**
     * Stored with Java serialization. If stored files stop deserializing, load returns null.
     */
    TrafficTable interfaceStats;
    TrafficTable applicationStats;

    /**
     * This field holds MobileNetwork.mcc, and mobileNetworkName holds mnc.
     */
    String mobileNetworkCode;
    String mobileNetworkName;
    String subscriberId;

    long timeStamp;
    int timeZoneOffset;
    boolean isRoaming;
}
