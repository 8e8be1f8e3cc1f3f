/*
 * Names four kinds of usage statistics, at interface or application level.
 */
package com.lorsatia.tbird.collector;

import java.io.Serializable;

public enum StatsType implements Serializable {
    InterfaceStatsIpLayerOnly, InterfaceStatsAllLayers, ApplicationStats, DetailedApplicationStats;
}
