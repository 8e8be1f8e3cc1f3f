/*
 * Records one app installation event row. It links a plan configuration and an app version through
 * non-null foreign keys, and stores the event time as a long and the event type as an integer.
 */
package com.lorsatia.tbird.persistentStore.entity;

import com.lorsatia.tbird.util.Logger;
import com.lorsatia.tbird.util.StringUtils;
import com.lorsatia.tbird.persistentStore.annotation.Column;
import com.lorsatia.tbird.persistentStore.annotation.Table;
import com.lorsatia.tbird.persistentStore.mapping.DataType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This class represents table AppInstallationEvent
 */
@Table(value = "app_installation_event")
public class AppInstallationEvent
{
    @Column(name = "id", primaryKey = true)
    public int id;

    @Column(name = "plan_config_id", foreignKey = true, nullable = false)
    public PlanConfig planConfig;

    @Column(name = "app_version_id", foreignKey = true, nullable = false)
    public AppVersion appVersion;

    @Column(name = "timestamp", type = DataType.DATE_LONG, nullable = false)
    public Date timestamp;

    @Column(name = "event_type", type = DataType.INTEGER, nullable = false)
    public AppEventType eventType;

    /**
     * Builds a comma-joined debug string in which related entities appear only by their ids, with
     * 0 when absent, and the timestamp appears as epoch milliseconds.
     */
    @Override
    public String toString() {
        List<String> entityList = new ArrayList<String>();
        entityList.add(Logger.format("mId [%d]", this.id));
        entityList.add(Logger.format("mPlanConfig [%d]", planConfig != null ? planConfig.id : 0));
        entityList.add(Logger.format("mAppVersion [%d]", appVersion != null ? appVersion.id : 0));
        entityList.add(Logger.format("mTimestamp [%d]", timestamp != null ? timestamp.getTime() : 0));
        // name() gives the constant name, because AppEventType.toString returns the ordinal as
        // text; Install would otherwise print as 2.
        entityList.add(Logger.format("mEventType[%s]", eventType != null ? eventType.name() : "null"));

        return StringUtils.join(entityList, ",");
    }
}
