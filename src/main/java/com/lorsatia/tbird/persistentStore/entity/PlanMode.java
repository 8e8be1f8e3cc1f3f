package com.lorsatia.tbird.persistentStore.entity;

/**
 * Enumeration of plan mode types.
 */
public enum PlanMode
{
    Mobile, Roaming, Wifi, Unknown
}
