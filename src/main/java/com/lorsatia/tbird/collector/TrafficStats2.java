/*
 * Holds one traffic sample for an interface, uid, set and tag combination: byte, packet, error,
 * drop, frame, overrun and compression counters for each direction, plus the classified
 * NetworkType. The fields are package-private, so TrafficTable reads them directly. buildKey
 * produces the identity string that TrafficTable deduplicates on, and getTotalBytes is the measure
 * it uses to pick between duplicates.
 */
package com.lorsatia.tbird.collector;

import com.lorsatia.tbird.util.FormatUtil;
import com.lorsatia.tbird.util.Logger;
import com.lorsatia.tbird.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class TrafficStats2 implements Serializable {
    public static final String NONE = null;
    public TrafficStats2() {}

    /**
     * Copies each field one at a time. A field added to the class must also be added here, or
     * copies leave it at zero or null.
     */
    public TrafficStats2(final TrafficStats2 trafficStats2) {
        this.interfaceName = trafficStats2.interfaceName;
        this.tag = trafficStats2.tag;
        this.uid = trafficStats2.uid;
        this.set = trafficStats2.set;
        this.rxBytes = trafficStats2.rxBytes;
        this.rxBytesPrev = trafficStats2.rxBytesPrev;
        this.txBytes = trafficStats2.txBytes;
        this.txBytesPrev = trafficStats2.txBytesPrev;
        this.rxPackets = trafficStats2.rxPackets;
        this.txPackets = trafficStats2.txPackets;
        this.rxErrors = trafficStats2.rxErrors;
        this.txErrors = trafficStats2.txErrors;
        this.rxDropped = trafficStats2.rxDropped;
        this.txDropped = trafficStats2.txDropped;
        this.rxFrames = trafficStats2.rxFrames;
        this.txFrames = trafficStats2.txFrames;
        this.rxOverruns = trafficStats2.rxOverruns;
        this.txOverruns = trafficStats2.txOverruns;
        this.rxCompressed = trafficStats2.rxCompressed;
        this.txCompressed = trafficStats2.txCompressed;
        this.networkType = trafficStats2.networkType;
    }

    /**
     * Sums the receive and transmit byte counters. For example, rxBytes 1200 and txBytes 300 give
     * 1500. Packet and error counts are not included.
     */
    public final long getTotalBytes() {
        return this.rxBytes + this.txBytes;
    }

    /**
     * Passes interfaceName, uid, set and tag to FormatUtil.format. TrafficTable uses the result as
     * its map key, so any change here changes which samples count as duplicates.
     */
    public final String buildKey() {
        return FormatUtil.format("", this.interfaceName, this.uid, this.set, this.tag);
    }

    /**
     * Builds a comma-joined summary of network type, tag, uid, set and the two byte totals. A null
     * networkType prints as the text "null". The interface name and the other counters are left
     * out.
     */
    public final String toString() {
        final List<String> list = new ArrayList<String>();
        list.add(Logger.format("mInterfaceType [%s]", (this.networkType == null) ? "null" : this.networkType.name()));
        list.add(Logger.format("mTag [%d]", this.tag));
        list.add(Logger.format("mUid[%d]", this.uid));
        list.add(Logger.format("mSet [%d]", this.set));
        list.add(Logger.format("mRxBytes [%d]", this.rxBytes));
        list.add(Logger.format("mTxBytes [%d]", this.txBytes));
        return StringUtils.join(list, ",");
    }

    /**
     * Identity fields, read by buildKey to form the record key.
     */
    String interfaceName;
    int tag;
    int uid;
    int set;

    long rxBytes;
    long rxBytesPrev;
    long txBytes;
    long txBytesPrev;

    long rxPackets;
    long txPackets;
    long rxErrors;
    long txErrors;
    long rxDropped;
    long txDropped;
    long rxFrames;
    long txFrames;
    long rxOverruns;
    long txOverruns;
    long rxCompressed;
    long txCompressed;

    NetworkType networkType;
}
