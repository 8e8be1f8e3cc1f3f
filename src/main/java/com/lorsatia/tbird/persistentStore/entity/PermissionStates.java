/*
 * Keeps one state per Permission in an array indexed by ordinal, where a null slot reads as
 * Granted. Only Granted and NotGranted may be set.
 */
package com.lorsatia.tbird.persistentStore.entity;

/**
 * Define runtime permission enums
 */
public final class PermissionStates
{
    // Initial state: all permission is granted
    private PermissionState[] statesByPermission;

    public PermissionStates() {
        // Sized from Permission.values(), so every constant has a slot, and all slots start null.
        statesByPermission =  new PermissionState[Permission.values().length];
    };

    public final PermissionState getState(final Permission permission)
    {
        return statesByPermission[permission.ordinal()] == null ? PermissionState.Granted : statesByPermission[permission.ordinal()];
    }

    public final void setState(final Permission permission, PermissionState state)
    {
        switch (state)
        {
            case Granted:
            case NotGranted:
                statesByPermission[permission.ordinal()] = state;
                break;

            default:
                // Unknown reaches here, so it is never stored; a null state fails earlier, with a
                // NullPointerException at the switch.
                throw new IllegalArgumentException();
        }
    }

    public enum PermissionState
    {
        Granted(0), NotGranted(1), Unknown(2);

        public final int code;

        private PermissionState(int code)
        {
            this.code = code;
        }
    }
}
