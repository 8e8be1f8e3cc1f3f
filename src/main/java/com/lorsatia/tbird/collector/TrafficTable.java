/*
 * Collects TrafficStats2 samples in a HashMap keyed by each sample's buildKey string. When two
 * samples share a key, only one is kept. Lookups by interface name scan every stored value.
 */
package com.lorsatia.tbird.collector;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class TrafficTable implements Serializable {

    public TrafficTable(final StatsType collector, final long intervalMs) {
        this.collector = collector;
        this.intervalMs = intervalMs;
        records = new HashMap<String, TrafficStats2>();
    }

    /**
     * Keeps, for each key, the sample with the larger getTotalBytes. The comparison is strict, so
     * on a tie the stored record stays.
     */
    public final void addRecord(TrafficStats2 trafficInfo) {
        final TrafficStats2 existing = records.get(trafficInfo.buildKey());
        if (existing != null) {
            // Example: a stored record with 100 rx and 50 tx bytes (150 total) is kept over an
            // incoming one with 120 rx and 20 tx bytes (140 total).
            if (trafficInfo.getTotalBytes() > existing.getTotalBytes()) {
                records.put(trafficInfo.buildKey(), trafficInfo);
            }
        } else {
            records.put(trafficInfo.buildKey(), trafficInfo);
        }
    }

    /**
     * Returns the first value whose interfaceName equals name, and a null name matches a null
     * interfaceName. Records that share an interface but differ in uid, set or tag can all match,
     * and HashMap iteration order decides which one is returned. The method returns null when
     * nothing matches.
     */
    public final TrafficStats2 findRecord(final String name) {
        for (final TrafficStats2 trafficInfo : records.values()) {
            if (trafficInfo.interfaceName == null ? name == null: trafficInfo.interfaceName.equals(name)) {
                return trafficInfo;
            }
        }
        return null;
    }

    private final long intervalMs;
    StatsType collector;
    Map<String, TrafficStats2> records;
}
