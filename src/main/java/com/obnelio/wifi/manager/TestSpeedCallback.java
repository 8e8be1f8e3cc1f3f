package com.obnelio.wifi.manager;

/**
 * The progress and the end of a speed test, told on the test's worker thread.
 */
public interface TestSpeedCallback<T> {
    /**
     * Called once, after the last onProgress and with the same result.
     */
    void onSuccess(T result);

    void onProgress(T result);
}
