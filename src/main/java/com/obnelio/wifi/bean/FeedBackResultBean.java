package com.obnelio.wifi.bean;

/**
 * The server's answer to feedback: ret 0 when it was kept.
 */
public class FeedBackResultBean {
    /**
     * Any value but 0 means the feedback was not kept.
     */
    public int ret;
}
