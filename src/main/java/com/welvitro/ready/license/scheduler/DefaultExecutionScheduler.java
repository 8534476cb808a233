package com.welvitro.ready.license.scheduler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs each scheduled task one second later on one background thread.
 */
public class DefaultExecutionScheduler implements ExecutionScheduler {
    private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "license-execution-scheduler");
        thread.setDaemon(true);
        return thread;
    });

    @Override
    public void schedule(Runnable runnable) {
        EXECUTOR.schedule(runnable, 1, TimeUnit.SECONDS);
    }
}
