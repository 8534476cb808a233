package com.welvitro.ready.core.event;

/**
 * Posted when a property of the workspace has changed.
 */
public class WorkspaceUpdateMessage implements ReadyApiMessage {
    private final String propertyName;

    public WorkspaceUpdateMessage(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getPropertyName() {
        return propertyName;
    }
}
