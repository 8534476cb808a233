/*
 * Adapts an SvpThreadPoolExecutor to the VirtThreadPool and ThreadPool contract. The constructor
 * fixes the queue, the rejection handler and the thread timeout. dispatch hands jobs to the
 * executor and turns a rejection into a false return. The remaining methods read or change the
 * executor's sizes and counts.
 */
package com.welvitro.servicev.core.engine.thread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VirtThreadPoolImpl implements VirtThreadPool {

    private final SvpThreadPoolExecutor executorService;

    private final static Logger LOG = LoggerFactory.getLogger(VirtThreadPoolImpl.class);
    private final String name;



    public VirtThreadPoolImpl(final String name, int coreSize, int maxSize,
                              BlockingQueue<Runnable> queue) {

        // The keep-alive is 60 milliseconds, not seconds. Because core threads may also time out
        // (see below), the pool can shrink to zero threads when idle.
        this.executorService = new SvpThreadPoolExecutor(
                name,
                coreSize,
                maxSize,
                60L,
                TimeUnit.MILLISECONDS,
                queue);

        executorService.setRejectedExecutionHandler(new SvpDefaultRejectedHandler());
        executorService.allowCoreThreadTimeOut(true);

        this.name = name;

    }

    @Override
    public boolean dispatch(Runnable job) {

        boolean dispatched = true;

        try {
            // A RejectedExecutionException from execute is logged as a warning and reported as
            // false instead of propagating to the caller.
            executorService.execute(job);
        } catch (RejectedExecutionException e) {
            dispatched = false;
            LOG.warn("REJECT " + e.getMessage());
        }

        return dispatched;
    }

    @Override
    public int getIdleThreads() {
        // Threads alive minus threads running a job. Both values come from separate approximate
        // reads, so under load the difference can briefly be off.
        return executorService.getPoolSize() - executorService.getActiveCount();
    }

    @Override
    public int getThreads() {
        return executorService.getPoolSize();
    }

    public boolean isLowOnThreads() {

        // Low means the pool is at its maximum and at least as many jobs are queued as there are
        // idle threads. Example: maximum 10, pool 10, active 8, queue 2 gives 2 >= 2, so true.
        if (executorService.getPoolSize() == executorService.getMaximumPoolSize() &&
                executorService.getQueue().size() >= executorService.getPoolSize()-executorService.getActiveCount() ) {
            return true;
        }
        return false;
    }

    @Override
    public void join() throws InterruptedException {
        // Returns only once the executor has terminated; the timeout is effectively unbounded.
        executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setMaxPoolCapacity(int maxpool) {
        // A value below the core size throws IllegalArgumentException.
        executorService.setMaximumPoolSize(maxpool);
    }

    @Override
    public void setCorePoolCapacity(int corepool) {
        // A negative value makes the executor throw IllegalArgumentException.
        executorService.setCorePoolSize(corepool);
    }

    @Override
    public int getMaxPoolCapacity() {
        return executorService.getMaximumPoolSize();
    }

    @Override
    public int getCorePoolCapacity() {
        return executorService.getCorePoolSize();
    }

    @Override
    public long getExecutions() {
        // Counts only finished jobs; running and queued jobs are excluded, and the figure is
        // approximate.
        return executorService.getCompletedTaskCount();
    }

}
