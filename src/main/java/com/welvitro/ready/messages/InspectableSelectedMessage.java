package com.welvitro.ready.messages;

import com.welvitro.ready.core.event.ReadyApiMessage;
import com.welvitro.ready.ui.inspector.IdentifiableInspectorPanel;

/**
 * Posted when an item with an inspector is selected: the active module shows the inspector.
 */
public class InspectableSelectedMessage implements ReadyApiMessage {
    private final IdentifiableInspectorPanel inspectable;

    public InspectableSelectedMessage(IdentifiableInspectorPanel inspectable) {
        this.inspectable = inspectable;
    }

    public IdentifiableInspectorPanel getInspectable() {
        return inspectable;
    }
}
