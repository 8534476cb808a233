package com.welvitro.ready.core.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Runs a block of code and gives up waiting for it after a time.
 */
public class TimeLimitedCodeBlock {
    /**
     * Throws TimeoutException when the block takes longer, and ExecutionException when it fails.
     */
    public static void runWithTimeout(Runnable runnable, long timeout, TimeUnit timeUnit) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<?> future = executor.submit(runnable);
            future.get(timeout, timeUnit);
        } finally {
            executor.shutdownNow();
        }
    }
}
