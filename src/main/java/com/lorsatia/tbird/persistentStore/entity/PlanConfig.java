/*
 * Describes a plan configuration row for one mobile subscriber, holding a roaming flag, a plan
 * mode and a usage category; the last two are stored as text. Equality and hash code use only the
 * id.
 */
package com.lorsatia.tbird.persistentStore.entity;

import com.lorsatia.tbird.persistentStore.annotation.Column;
import com.lorsatia.tbird.persistentStore.annotation.Table;
import com.lorsatia.tbird.persistentStore.mapping.DataType;

/**
 * This class represents table PlanConfig
 *
 */
@Table(value = "plan_config")
public class PlanConfig
{
    @Column(name = "id", primaryKey = true)
    public int id;

    @Column(name = "mobile_subscriber_id", foreignKey = true)
    public MobileSubscriber mobileSubscriber;

    @Column(name = "is_roaming")
    public boolean isRoaming;

    @Column(name = "plan_mode_type", type = DataType.VARCHAR)
    public PlanMode planMode;

    @Column(name = "usage_category", type = DataType.VARCHAR)
    public RecordType usageCategory;

    @Override
    public boolean equals(final Object other) {
        if (this == other) { return true; }
        // getClass is used rather than instanceof, so a subclass instance never equals a
        // PlanConfig. Unsaved rows all have id 0, so they equal each other.
        if (other == null || getClass() != other.getClass()) { return false; }

        PlanConfig rhs = (PlanConfig) other;
        return this.id == rhs.id;
    }

    @Override
    public int hashCode() {
        return this.id;
    }
}
