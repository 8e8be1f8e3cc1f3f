package com.lorsatia.tbird.persistentStore.entity;

/**
 * Enumeration of frequency modes
 */
public enum Frequency
{
    /**
     * Unknown is listed first so it holds ordinal 0.
     */
    Unknown,
    Hourly,
    Daily,
    Weekly,
    Monthly
}
