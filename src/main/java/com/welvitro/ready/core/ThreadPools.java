package com.welvitro.ready.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The shared pool for background work.
 */
public class ThreadPools {
    private static final AtomicInteger threadCount = new AtomicInteger();
    private static final ExecutorService threadPool = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "ready-api-pool-" + threadCount.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });

    public static ExecutorService getThreadPool() {
        return threadPool;
    }
}
