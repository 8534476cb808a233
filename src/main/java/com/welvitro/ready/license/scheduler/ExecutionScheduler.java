package com.welvitro.ready.license.scheduler;

/**
 * Runs licence work again later, when the program is not yet ready for it.
 */
public interface ExecutionScheduler {
    void schedule(Runnable runnable);
}
