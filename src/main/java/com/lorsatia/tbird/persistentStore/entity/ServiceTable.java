package com.lorsatia.tbird.persistentStore.entity;

import com.lorsatia.tbird.persistentStore.annotation.Column;
import com.lorsatia.tbird.persistentStore.annotation.Table;
import com.lorsatia.tbird.util.StringUtils;

/**
 * This class represents table ServiceTable: a Wi-Fi access point and whether it is open to use.
 */
@Table(value = "service_table")
public class ServiceTable
{
    /**
     * 0 until the access point is stored.
     */
    @Column(name = "id", primaryKey = true)
    public int id;

    /**
     * NOT NULL, so inserting a point with a null bssid throws.
     */
    @Column(name = "bssid", nullable = false)
    public String bssid;

    @Column(name = "ssid", nullable = false)
    public String ssid;

    @Column(name = "accessible", nullable = false)
    public boolean accessible;

    /**
     * Stored points compare by id; otherwise all fields must match.
     */
    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof ServiceTable)) {
            return false;
        }
        ServiceTable st = (ServiceTable) o;
        // Only when both are stored. A stored and an unstored point are compared by their fields.
        if (this.id != 0 && st.id != 0) {
            return this.id == st.id;
        }
        return StringUtils.equalsNullSafe(this.bssid, st.bssid) && StringUtils.equalsNullSafe(this.ssid, st.ssid)
                && this.accessible == st.accessible;
    }

    @Override
    public int hashCode() {
        // Only bssid, so points that are equal by their fields hash alike.
        return bssid == null ? 0 : bssid.hashCode();
    }
}
