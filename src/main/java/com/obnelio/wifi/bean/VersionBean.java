package com.obnelio.wifi.bean;

/**
 * The server's answer to the version check: ret 200 when it holds one, msg the latest versionCode.
 */
public class VersionBean {
    public int ret;
    /**
     * Only meaningful when ret is 200.
     */
    public int msg;

    @Override
    public String toString() {
        return "VersionBean{ret=" + ret + ", msg=" + msg + "}";
    }
}
