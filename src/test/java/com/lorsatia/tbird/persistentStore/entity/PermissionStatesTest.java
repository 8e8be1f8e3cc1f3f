/*
 * Checks that PermissionStates reports Granted for a permission it was never given, stores
 * NotGranted, and rejects Unknown by throwing IllegalArgumentException while the earlier state is
 * kept.
 */
package com.lorsatia.tbird.persistentStore.entity;

import static org.junit.Assert.assertEquals;

import com.lorsatia.tbird.persistentStore.entity.PermissionStates.PermissionState;

import org.junit.Test;

public class PermissionStatesTest {

    @Test
    public void keepsGrantedAndNotGrantedOnly() {
        PermissionStates states = new PermissionStates();
        Permission permission = Permission.findByName("android:get_usage_stats");
        assertEquals(PermissionState.Granted, states.getState(permission));
        states.setState(permission, PermissionState.NotGranted);
        assertEquals(PermissionState.NotGranted, states.getState(permission));
        // The test passes only by returning from the catch; if setState accepts Unknown, control
        // falls through to the AssertionError.
        try {
            states.setState(permission, PermissionState.Unknown);
        } catch (IllegalArgumentException expected) {
            assertEquals(PermissionState.NotGranted, states.getState(permission));
            return;
        }
        throw new AssertionError("Unknown was stored");
    }
}
