/*
 * Scheduling starts and stops with the lifecycle calls: start builds a new single-thread scheduler
 * and schedules this object's run method on it, and stop cancels that job and shuts the scheduler
 * down. The running and stopped answers are read from the scheduled job's state, while the
 * started, starting, stopping and failed flags are plain fields set only by start and stop. Each
 * run reads the server's connector list again, so connectors added after start are also sampled.
 */
package com.welvitro.servicev.core.engine.thread;

import com.welvitro.servicev.core.engine.impl.DefaultVirtChannelConnector;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.mortbay.component.LifeCycle;
import org.mortbay.jetty.Connector;
import org.mortbay.jetty.Server;
import org.mortbay.thread.ThreadPool;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Jetty lifecycle component that, once started, checks the server's connectors every second and
 * logs the thread usage of their virt pools.
 */
public class ResourceMonitor implements Runnable, LifeCycle {

    Server server;
    private boolean started;
    private boolean starting;
    private List<Listener> lifeCycleListeners = new ArrayList<Listener>();
    private boolean stopping;
    private boolean failed;
    private ScheduledFuture<?> job;
    private ScheduledExecutorService scheduler;

    private final static Logger log = LoggerFactory.getLogger(ResourceMonitor.class);

    public ResourceMonitor(Server server) {
        this.server = server;
    }

    @Override
    public void start() throws Exception {
        this.starting = true;
        this.failed = false;
        this.stopping = false;

        // A new executor on each start lets the monitor start again after stop, since a shut-down
        // executor accepts no new tasks.
        scheduler = Executors.newSingleThreadScheduledExecutor();

        // First check runs at once, then every 1000 ms. If one run throws, later runs are
        // suppressed and the job counts as done.
        job = scheduler.scheduleAtFixedRate(this, 0, 1000, TimeUnit.MILLISECONDS);

        this.starting = false;
        this.started = true;

    }

    @Override
    public void stop() throws Exception {
        this.stopping = true;
        // Guards against stop before start, when both job and scheduler are still null.
        if (job != null) {
            // Passing true interrupts a check that is in progress; shutdown then lets the
            // scheduler's thread end.
            job.cancel(true);
            scheduler.shutdown();
        }
        this.started = false;
        this.stopping = false;

    }

    /**
     * Running means the scheduled job is neither cancelled nor ended by an exception.
     */
    @Override
    public boolean isRunning() {
        return job != null && !(job.isCancelled() || job.isDone());
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public boolean isStarting() {
        return starting;
    }

    @Override
    public boolean isStopping() {
        return this.stopping;
    }

    @Override
    public boolean isStopped() {
        // Before start the job is null, so this reports stopped; after a run throws, the job is
        // done, so it also reports stopped while started stays true.
        if (job == null || job.isCancelled() || job.isDone()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isFailed() {
        log.info("FAIL!");
        return this.failed;
    }

    @Override
    public void addLifeCycleListener(Listener listener) {
        lifeCycleListeners.add(listener);

    }

    @Override
    public void removeLifeCycleListener(Listener listener) {
        lifeCycleListeners.remove(listener);

    }

    @Override
    public void run() {
        // Only DefaultVirtChannelConnector connectors whose pool is a VirtThreadPoolImpl are
        // inspected; all others are skipped.
        for (Connector connector : server.getConnectors()) {
            if (connector instanceof DefaultVirtChannelConnector) {
                // Only VirtThreadPoolImpl exposes the counts used below, hence the second type
                // check.
                ThreadPool threadPool = ((DefaultVirtChannelConnector) connector).getThreadPool();
                if (threadPool instanceof VirtThreadPoolImpl) {
                    VirtThreadPoolImpl svpThreadPool = (VirtThreadPoolImpl) threadPool;


                    // Prints pool size, then idle threads, e.g. 10 threads with 7 busy shows "10 /
                    // 3".
                    log.trace("RS Monitor! [VIRT THREADS]" +
                            svpThreadPool.getName() + " - [pool/idle] " +
                            +svpThreadPool.getThreads() + " / " + svpThreadPool.getIdleThreads());

                    // True when the pool is at its maximum and queued tasks are at least the idle
                    // threads; the message repeats every second while that holds.
                    if (svpThreadPool.isLowOnThreads()) {
                        log.info("Low on Threads!");
                    }
                }
            }
        }
    }

}
