/*
 * Thread pool contract that adds a name, adjustable core and maximum sizes, and a completed-job
 * count.
 */
package com.welvitro.servicev.core.engine.thread;

import org.mortbay.thread.ThreadPool;

public interface VirtThreadPool extends ThreadPool {

    String getName();

    void setMaxPoolCapacity(int maxpool);

    void setCorePoolCapacity(int corepool);

    int getMaxPoolCapacity();

    int getCorePoolCapacity();

    long getExecutions();

}
