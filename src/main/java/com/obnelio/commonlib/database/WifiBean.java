package com.obnelio.commonlib.database;

/**
 * One Wi-Fi session row: when it began and ended, on which network, and the device's traffic
 * counters at both ends.
 */
public class WifiBean {

    /**
     * The times are kept as the strings given; nothing here parses or checks their format.
     */
    private String ssid;
    private String mac;
    private String login_time;
    private String logout_time;
    /**
     * The traffic counter when the session began; exitData is the same counter at its end. As
     * ints, both stop at 2^31 - 1.
     */
    private int loginData;
    private int exitData;

    public WifiBean(String ssid, String mac, String login_time, String logout_time, int loginData,
                    int exitData) {
        this.ssid = ssid;
        this.mac = mac;
        this.login_time = login_time;
        this.logout_time = logout_time;
        this.loginData = loginData;
        this.exitData = exitData;
    }

    public String getSsid() {
        return ssid;
    }

    public String getMac() {
        return mac;
    }

    public String getLogin_time() {
        return login_time;
    }

    public String getLogout_time() {
        return logout_time;
    }

    public int getLoginData() {
        return loginData;
    }

    public int getExitData() {
        return exitData;
    }
}
