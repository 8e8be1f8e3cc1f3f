/*
 * Each test runs on its own thread, named speed-test, and the callback is called on that thread.
 * The loop reads 16 KiB at a time until the stream ends, TEST_MS passes or stopTest() is called.
 * The stopped flag is shared by caller and worker; once set, it silences the running worker and
 * turns every later startTest on this instance into a no-op.
 */
package com.obnelio.wifi.manager;

import android.content.Context;

import com.obnelio.commonlib.tools.L;
import com.obnelio.wifi.bean.TestSpeedResult;
import com.obnelio.wifilib.ZoomyWifiSdk;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Measures the download speed: downloads a block from the server's speed-test endpoint for at
 * most TEST_MS, reporting the bytes so far every PROGRESS_MS.
 */
public class TestSpeedHelper {

    /**
     * 8 × 1024 × 1024 = 8,388,608 bytes are asked for; the loop also ends if they all arrive
     * before TEST_MS.
     */
    public static final int TEST_BYTES = 8 * 1024 * 1024;
    private static final long TEST_MS = 8000;
    private static final long PROGRESS_MS = 250;
    private volatile boolean stopped;

    public TestSpeedHelper(Context context) {
    }

    /** Does nothing once the test was stopped. */
    public void startTest(final TestSpeedCallback<TestSpeedResult> callback) {
        if (stopped) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                long downloaded = 0;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(
                            ZoomyWifiSdk.getServerUrl("/speedtest?bytes=" + TEST_BYTES)).openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    InputStream in = connection.getInputStream();
                    byte[] buffer = new byte[16 * 1024];
                    long lastReport = start;
                    for (int n; !stopped && (n = in.read(buffer)) != -1; ) {
                        downloaded += n;
                        long now = System.currentTimeMillis();
                        // At most one sample per 250 ms, so an 8 s test gives about 32, each with
                        // the bytes downloaded since start.
                        if (now - lastReport >= PROGRESS_MS) {
                            lastReport = now;
                            callback.onProgress(new TestSpeedResult(start, now, downloaded));
                        }
                        if (now - start >= TEST_MS) {
                            break;
                        }
                    }
                } catch (IOException e) {
                    L.e(e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // A stopped test reports nothing, not even its partial result.
                if (!stopped) {
                    // The whole download is the last sample too, so a short test still has one.
                    TestSpeedResult result = new TestSpeedResult(start, System.currentTimeMillis(), downloaded);
                    callback.onProgress(result);
                    callback.onSuccess(result);
                }
            }
        }, "speed-test").start();
    }

    public void stopTest() {
        stopped = true;
    }
}
