package com.welvitro.servicev.server.events;

import com.welvitro.ready.core.event.ReadyApiMessage;
import com.welvitro.servicev.core.virt.VirtServerItem;

public class VirtServerDisconnectedMessage implements ReadyApiMessage {

    private final VirtServerItem virtServerItem;

    public VirtServerDisconnectedMessage(VirtServerItem virtServerItem) {
        this.virtServerItem = virtServerItem;
    }

    public VirtServerItem getVirtServerItem() {
        return virtServerItem;
    }
}
