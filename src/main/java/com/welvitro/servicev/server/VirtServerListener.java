package com.welvitro.servicev.server;

/**
 * Told when a virt server starts answering and when it stops.
 */
public interface VirtServerListener {

    void virtServerConnectionStarted(String url);

    void virtServerConnectionLost(String url);
}
