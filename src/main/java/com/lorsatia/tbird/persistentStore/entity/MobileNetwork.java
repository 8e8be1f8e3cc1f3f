package com.lorsatia.tbird.persistentStore.entity;

import com.lorsatia.tbird.persistentStore.annotation.Column;
import com.lorsatia.tbird.persistentStore.annotation.Table;

/**
 * This class represents table MobileNetwork
 *
 */
@Table(value = "mobile_network")
public class MobileNetwork
{
    @Column(name = "id", primaryKey = true)
    public int id;

    @Column(name = "mcc", nullable = false)
    public String mcc;

    @Column(name = "mnc", nullable = false)
    public String mnc;

    @Column(name = "iso_country_code", nullable = true)
    public String isoCountryCode;

    @Column(name = "is_cdma", nullable = false)
    private boolean isCdma;

    /**
     * Defines the equality condition for MobileNetwork objects
     * If both IDs are known then we compare them directly.  Otherwise, we call this equivalent if all fields match
     */
    @Override
    public boolean equals(Object o)
    {
        boolean result = false;
        if(o != null && o instanceof MobileNetwork)
        {
            MobileNetwork mn = (MobileNetwork)o;
            // Unsaved networks match on mcc, mnc and CDMA flag; country code is ignored, and a
            // null mcc or mnc throws NullPointerException.
            if (this.id == 0 || mn.id == 0)
            {
                result = this.mcc.equals(mn.mcc) && this.mnc.equals(mn.mnc) && this.isCdma == mn.isCdma;
            }
            else
            {
                result = this.id == mn.id;
            }

        }

        return result;
    }
}
