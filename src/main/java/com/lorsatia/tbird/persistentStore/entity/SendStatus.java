package com.lorsatia.tbird.persistentStore.entity;

/**
 * Enumeration of ReporterCheckIn's send status
 */
public enum SendStatus
{
    /**
     * The trimmer deletes only check-ins whose status text is 'Sent', so renaming this constant
     * would stop that delete.
     */
    Pending, Sending, Sent
}
