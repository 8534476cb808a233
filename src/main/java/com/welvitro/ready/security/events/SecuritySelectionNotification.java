package com.welvitro.ready.security.events;

import com.welvitro.ready.core.event.ReadyApiMessage;

/**
 * Posted when an item of a security test is shown in the inspector.
 */
public class SecuritySelectionNotification implements ReadyApiMessage {
    private final Object source;
    private final String parentId;

    public SecuritySelectionNotification(Object source, String parentId) {
        this.source = source;
        this.parentId = parentId;
    }

    public Object getSource() {
        return source;
    }

    public String getParentId() {
        return parentId;
    }
}
