/*
 * States a virt tile can show, including waits for start and stop.
 */
package com.welvitro.ready.dashboard.tiles.servicev;

enum VirtTileItemStatus {
    RUNNING,
    STOPPED,
    WAITING_RUN,
    WAITING_STOP
}
