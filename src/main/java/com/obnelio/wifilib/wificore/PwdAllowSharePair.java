package com.obnelio.wifilib.wificore;

/**
 * Holds a password together with a flag saying whether sharing it is allowed. Both fields are
 * public and mutable.
 */
public class PwdAllowSharePair {
    /**
     * Instantiates a pair of a password and whether it may be shared.
     */
    public PwdAllowSharePair(String password,boolean allowShare) {
        this.password = password;
        this.allowed = allowShare;
    }

    public String password;
    public boolean allowed;
}
