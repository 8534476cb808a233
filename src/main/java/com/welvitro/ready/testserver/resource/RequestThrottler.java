package com.welvitro.ready.testserver.resource;

import java.io.IOException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Tracks number of synchronous requests.
 * It is used to maintain proper balance between asynchronous tasks queue, and synchronous queries.
 */
public class RequestThrottler {
    private final AtomicInteger activeRequests;
    private final ThreadPoolExecutor executor;
    private final int maxRequests;

    public RequestThrottler(ThreadPoolExecutor executor, int maxRequests) throws IOException {
        this.executor = executor;
        this.maxRequests = maxRequests;
        this.activeRequests = new AtomicInteger(0);
    }

    /**
     * Increments the number of requests that are actively processed.
     */
    public void synchronousRequestStarted() throws IOException {
        // Must be paired with synchronousRequestEnded, also on failure, or the count stays raised.
        activeRequests.incrementAndGet();
    }

    /**
     * Checks if pool activeCount plus number of requests reaches the max number of requests
     * @return true if the limit is reached
     */
    public boolean limitReached() {
        // Example: with max 10, 3 synchronous requests plus 7 busy pool threads hits the limit.
        // This only reads the counts and reserves nothing.
        return activeRequests.get() + executor.getActiveCount() >= maxRequests;
    }

    /**
     * Decrements the number of active requests
     */
    public void synchronousRequestEnded() {
        activeRequests.decrementAndGet();
    }
}
