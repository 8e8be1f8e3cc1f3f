package com.lorsatia.tbird.persistentStore.entity;

/**
 * Enumeration of the event types for app installation event.
 */
public enum AppEventType
{
    Unknown, Present, Install, Upgrade, Uninstall, UninstallPending, Reinstall;

    @Override
    public final String toString()
    {
        // Returns the ordinal, so reordering or inserting constants changes stored and printed
        // values.
        return String.valueOf(ordinal());
    }
}
