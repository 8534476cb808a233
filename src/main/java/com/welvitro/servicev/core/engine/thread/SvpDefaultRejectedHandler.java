package com.welvitro.servicev.core.engine.thread;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Refuses a job the full pool cannot take, so the pool reports it as not dispatched.
 */
public class SvpDefaultRejectedHandler implements RejectedExecutionHandler {

    @Override
    public void rejectedExecution(Runnable job, ThreadPoolExecutor executor) {
        throw new RejectedExecutionException("All " + executor.getMaximumPoolSize() + " threads are busy and "
                + executor.getQueue().size() + " jobs wait");
    }
}
