/*
 * Lists permissions whose state is tracked, each with the name used to look it up and its tracking
 * events for granted and not granted.
 */
package com.lorsatia.tbird.persistentStore.entity;

/**
 * Enumeration of tracked permissions.
 */
public enum Permission
{
    // Each permission carries its granted and not-granted tracking events
    GetUsageStats("android:get_usage_stats", TrackingEvent.UsageStatsPermissionGranted, TrackingEvent.UsageStatsPermissionNotGranted);

    public String permissionName;
    private TrackingEvent grantedEvent;
    private TrackingEvent notGrantedEvent;

    Permission(final String permissionName, final TrackingEvent granted, final TrackingEvent notGranted)
    {
        this.permissionName = permissionName;
        this.grantedEvent = granted;
        this.notGrantedEvent = notGranted;
    }

    public static Permission findByName(final String permissionName)
    {
        for (Permission p:Permission.values())
        {
            // Scans values() in declaration order and returns the first constant whose name equals
            // the argument, or null when none does.
            if (permissionName.equals(p.permissionName))
            {
                return p;
            }
        }
        return null;
    }
}
