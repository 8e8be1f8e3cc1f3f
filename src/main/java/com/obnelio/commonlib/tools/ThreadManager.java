package com.obnelio.commonlib.tools;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background work on a shared pool of worker threads.
 */
public final class ThreadManager {

    /**
     * A new thread is made whenever none is idle, with no upper limit; idle threads end after 60
     * s.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    private ThreadManager() {
    }

    public static void execute(Runnable task) {
        POOL.execute(task);
    }
}
