/*
 * Enumerates radio access technologies reported by the telephony API, each with a numeric code, a
 * display name and a rank. fromCode turns a reported code into its constant, and for any code it
 * does not list it logs a warning and returns UNKNOWN.
 */
package com.lorsatia.tbird.persistentStore.entity;

import com.lorsatia.tbird.util.Logger;

/**
 * Defines the enumerated network types with their codes, display names and ranks.
 *
 */
public enum NetworkType
{
    /**
     * Each code equals the constant's ordinal, from 0 to 15. Rank is a separate ordering: IDEN is
     * lowest after UNKNOWN at 1, and LTE is highest at 15.
     */
    UNKNOWN(0, "unknown", 0),               // NETWORK_TYPE_UNKNOWN
    GPRS(1, "GPRS", 2),                     // NETWORK_TYPE_GPRS
    EDGE(2, "EDGE", 3),                     // NETWORK_TYPE_EDGE
    UMTS(3, "UMTS", 4),                     // NETWORK_TYPE_UMTS
    CDMA(4, "CDMA", 5),                     // NETWORK_TYPE_CDMA
    EVDO_0(5, "EVDO_0", 7),                 // NETWORK_TYPE_EVDO_0
    EVDO_A(6, "EVDO_A", 8),                 // NETWORK_TYPE_EVDO_A
    ONE_X_RTT(7, "1xRTT", 6),               // NETWORK_TYPE_1xRTT
    HSDPA(8, "HSDPA", 10),                  // NETWORK_TYPE_HSDPA
    HSUPA(9, "HSUPA", 11),                  // NETWORK_TYPE_HSUPA
    HSPA(10, "HSPA", 12),                   // NETWORK_TYPE_HSPA
    IDEN(11, "IDEN", 1),                    // NETWORK_TYPE_IDEN
    EVDO_B(12, "EVDO_B", 9),                // NETWORK_TYPE_EVDO_B
    /**
     * LTE ranks 15 and EHRPD 14, both above HSPAP at 13, even though HSPAP has the largest code.
     */
    LTE(13, "LTE", 15),                     // NETWORK_TYPE_LTE
    EHRPD(14, "EHRPD", 14),                 // NETWORK_TYPE_EHRPD
    HSPAP(15, "HSPA+", 13);                 // NETWORK_TYPE_HSPAP

    /**
     * This is the value fromCode accepts, so fromCode(t.code) returns t for each constant.
     */
    public int code;
    private int rank;
    private String displayName;

    NetworkType(int code, String displayName, int rank)
    {
        this.code = code;
        this.displayName = displayName;
        this.rank = rank;
    }

    // Maps a network type code to its enum constant; unknown codes map to UNKNOWN
    public static NetworkType fromCode(int code)
    {
        NetworkType result;
        // Explicit cases map any int without indexing values(), so out-of-range codes cannot
        // throw. For example, 13 gives LTE, while 20 or -1 reach default.
        switch(code)
        {
            case 0:
                result = UNKNOWN;
                break;
            case 1:
                result = GPRS;
                break;
            case 2:
                result = EDGE;
                break;
            case 3:
                result = UMTS;
                break;
            case 4:
                result = CDMA;
                break;
            case 5:
                result = EVDO_0;
                break;
            case 6:
                result = EVDO_A;
                break;
            case 7:
                result = ONE_X_RTT;
                break;
            case 8:
                result = HSDPA;
                break;
            case 9:
                result = HSUPA;
                break;
            case 10:
                result = HSPA;
                break;
            case 11:
                result = IDEN;
                break;
            case 12:
                result = EVDO_B;
                break;
            case 13:
                result = LTE;
                break;
            case 14:
                result = EHRPD;
                break;
            case 15:
                result = HSPAP;
                break;
            default:
                result = UNKNOWN;
                // Apart from this warning, the caller cannot tell an unlisted code from a real
                // code 0.
                Logger.warn("RatEnum", Logger.format("Unknown netType [%d] reported by TelephonyManager API", code));
        }

        return result;
    }

}
