/*
 * Records one reporter check-in: the event that caused it, when it happened, the OS version, the
 * subscriber, and its send status with an optional response time.
 */
package com.lorsatia.tbird.persistentStore.entity;

import com.lorsatia.tbird.persistentStore.annotation.Column;
import com.lorsatia.tbird.persistentStore.annotation.Table;
import com.lorsatia.tbird.persistentStore.mapping.DataType;

import java.util.Date;

/**
 * This class represents table ReporterCheckIn
 *
 */
@Table(value = "reporter_check_in")
public class ReporterCheckIn
{
    @Column(name = "id", primaryKey = true)
    public int id;

    @Column(name = "reason", type = DataType.VARCHAR, nullable = false)
    public TrackingEvent reason;

    /**
     * Defaults to the creation time and is stored as a long.
     */
    @Column(name = "timestamp", type = DataType.DATE_LONG, nullable = false)
    public Date timestamp = new Date(System.currentTimeMillis());

    @Column(name = "os_version", nullable = false)
    public String osVersion;

    @Column(name = "mobile_subscriber_id", nullable = false, foreignKey = true)
    public MobileSubscriber mobileSubscriber;

    /**
     * New rows start Pending; the trimmer deletes only rows whose status column holds 'Sent'.
     */
    @Column(name = "status", type = DataType.VARCHAR, nullable = false)
    public SendStatus status = SendStatus.Pending;

    @Column(name = "response_timestamp", type = DataType.DATE_LONG, nullable = true)
    public Date responseTimestamp = null;
}
