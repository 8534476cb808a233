package com.welvitro.functional.actions.toolbar.notification;

import com.welvitro.ready.core.event.ReadyApiMessage;

/**
 * Posted when a run of a test model item (a test case, suite or project) starts from the GUI.
 */
public class TestModelItemStartedMessage implements ReadyApiMessage {
    private final String moduleItemId;

    public TestModelItemStartedMessage(String moduleItemId) {
        this.moduleItemId = moduleItemId;
    }

    public String getModuleItemId() {
        return moduleItemId;
    }
}
