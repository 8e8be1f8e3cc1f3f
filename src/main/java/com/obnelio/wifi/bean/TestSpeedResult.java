package com.obnelio.wifi.bean;

/**
 * A speed test so far: when it began, the time now (ms) and the bytes downloaded since.
 */
public class TestSpeedResult {
    /**
     * The elapsed time is curTime - startTime: 1500 - 1000 = 500 ms.
     */
    public long startTime;
    public long curTime;
    public long downloadedSize;

    public TestSpeedResult(long startTime, long curTime, long downloadedSize) {
        this.startTime = startTime;
        this.curTime = curTime;
        this.downloadedSize = downloadedSize;
    }
}
