package com.welvitro.servicev.event;

import com.welvitro.ready.core.event.ReadyApiMessage;
import com.welvitro.servicev.core.engine.VirtRunner;

/**
 * Posted when the engine has stopped a virt.
 */
public class SvpOnVirtStopMessage<R extends VirtRunner> implements ReadyApiMessage {

    private final R virtRunner;

    public SvpOnVirtStopMessage(R virtRunner) {
        this.virtRunner = virtRunner;
    }

    public R getVirtRunner() {
        return virtRunner;
    }
}
