package com.welvitro.servicev.event;

import com.welvitro.ready.core.event.ReadyApiMessage;
import com.welvitro.servicev.core.engine.VirtRunner;

/**
 * Posted for each request a running virt handles; the runner's counter follows it.
 */
public class SvpOnRequestMessage implements ReadyApiMessage {

    private final VirtRunner virtRunner;

    public SvpOnRequestMessage(VirtRunner virtRunner) {
        this.virtRunner = virtRunner;
    }

    public VirtRunner getVirtRunner() {
        return virtRunner;
    }
}
