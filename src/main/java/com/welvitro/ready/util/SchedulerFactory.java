package com.welvitro.ready.util;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks later on one shared background thread.
 */
public class SchedulerFactory {
    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ready-api-scheduler");
        thread.setDaemon(true);
        return thread;
    });

    public static ScheduledFuture<Void> scheduleTask(Callable<Void> task, long delay, TimeUnit timeUnit) {
        return scheduler.schedule(task, delay, timeUnit);
    }
}
