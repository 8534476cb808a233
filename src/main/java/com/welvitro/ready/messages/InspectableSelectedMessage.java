package com.welvitro.ready.messages;

import com.welvitro.ready.core.event.ReadyApiMessage;

/**
 * Posted when an item with an inspector is selected: the active module shows the inspector.
 */
public class InspectableSelectedMessage implements ReadyApiMessage {
    private final Object inspectable;

    public InspectableSelectedMessage(Object inspectable) {
        this.inspectable = inspectable;
    }

    public Object getInspectable() {
        return inspectable;
    }
}
