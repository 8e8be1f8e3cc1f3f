/*
 * Holds a subscriber row, identified by hashed IMSI and optionally linked to its mobile network.
 * Hashed IMSI and phone number use "-1" to mark no value, both as field defaults and in the
 * setters. Equality uses the id when both rows are stored, and otherwise the hashed IMSI.
 */
package com.lorsatia.tbird.persistentStore.entity;

import android.text.TextUtils;

import com.lorsatia.tbird.persistentStore.annotation.Column;
import com.lorsatia.tbird.persistentStore.annotation.Table;

/**
 * This class represents table MobileSubscriber
 *
 */
@Table(value = "mobile_subscriber")
public class MobileSubscriber
{
    @Column(name = "id", primaryKey = true)
    public int id;

    @Column(name = "hashed_imsi")
    public String hashedImsi = "-1";

    @Column(name = "md5_hashed_imsi", nullable = true)
    public String md5HashedImsi;

    @Column(name = "hashed_phone_number", nullable = true)
    public String hashedPhoneNumber = "-1";

    @Column(name = "mobile_network_id", nullable = true, foreignKey = true)
    public MobileNetwork mobileNetwork;

    public final void setHashedImsi(final String imsi) {
        // TextUtils.isEmpty is true for both null and "", so either one is stored as "-1".
        this.hashedImsi = TextUtils.isEmpty(imsi) ? "-1" : imsi;
    }

    public final void setHashedPhoneNumber(final String hashedPhoneNumber) {
        this.hashedPhoneNumber = TextUtils.isEmpty(hashedPhoneNumber) ? "-1" : hashedPhoneNumber;
    }

    @Override
    public boolean equals(Object o)
    {
        boolean result = false;
        if(o != null && o instanceof MobileSubscriber)
        {
            MobileSubscriber mn = (MobileSubscriber)o;
            if (this.id == 0 || mn.id == 0)
            {
                // Only the hashed IMSI counts here, so two unsaved subscribers that both lack an
                // IMSI (both "-1") are equal.
                result = this.hashedImsi.equals(mn.hashedImsi);
            }
            else
            {
                result = this.id == mn.id;
            }
        }

        return result;
    }

}
