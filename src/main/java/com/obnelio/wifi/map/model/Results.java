/*
 * Gson-mapped holder for a JSON object's formatted_address field, exposed read-only through a
 * single getter.
 */
package com.obnelio.wifi.map.model;

import com.google.gson.annotations.SerializedName;

public class Results {

    @SerializedName("formatted_address")
    private String formatted_address;

    public String getFormattedAddress() {
        return formatted_address;
    }

}
