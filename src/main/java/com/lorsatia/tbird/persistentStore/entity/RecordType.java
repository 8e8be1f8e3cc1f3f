package com.lorsatia.tbird.persistentStore.entity;

/**
 * Enumeration of usage record categories.
 */
public enum RecordType
{
}
