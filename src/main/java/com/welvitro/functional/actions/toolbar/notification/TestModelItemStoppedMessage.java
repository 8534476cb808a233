package com.welvitro.functional.actions.toolbar.notification;

import com.welvitro.ready.core.event.ReadyApiMessage;

/**
 * Posted when a run of a test model item ends.
 */
public class TestModelItemStoppedMessage implements ReadyApiMessage {
    private final String moduleItemId;

    public TestModelItemStoppedMessage(String moduleItemId) {
        this.moduleItemId = moduleItemId;
    }

    public String getModuleItemId() {
        return moduleItemId;
    }
}
