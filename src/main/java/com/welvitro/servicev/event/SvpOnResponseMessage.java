package com.welvitro.servicev.event;

import com.welvitro.ready.core.event.ReadyApiMessage;
import com.welvitro.servicev.core.engine.VirtRunner;

/**
 * Posted for each response a running virt handles; the runner's counter follows it.
 */
public class SvpOnResponseMessage implements ReadyApiMessage {

    private final VirtRunner virtRunner;

    public SvpOnResponseMessage(VirtRunner virtRunner) {
        this.virtRunner = virtRunner;
    }

    public VirtRunner getVirtRunner() {
        return virtRunner;
    }
}
