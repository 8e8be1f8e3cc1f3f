package com.obnelio.wifi.utils;

import com.obnelio.wifi.MyApp;

public class Tools {

    /** Reports the seconds spent on the news feed. */
    public static void sendEvent(long seconds) {
        MyApp.onsendEvent("news_time", "seconds", seconds);
    }
}
