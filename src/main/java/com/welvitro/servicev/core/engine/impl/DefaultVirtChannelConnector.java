package com.welvitro.servicev.core.engine.impl;

import com.welvitro.servicev.core.engine.thread.VirtThreadPool;

import org.mortbay.jetty.nio.SelectChannelConnector;

/**
 * The connector a running virt listens on: its port, served by the virt's own thread pool.
 */
public class DefaultVirtChannelConnector extends SelectChannelConnector {

    public DefaultVirtChannelConnector(int port, VirtThreadPool threadPool) {
        setPort(port);
        setThreadPool(threadPool);
    }
}
