// Stand-in for the functional-test platform's message that a view item (navigator, properties,
// inspector, ...) is shown or hidden (no part holds the platform).
package com.eviware.soapui.ui;

import com.welvitro.ready.core.event.ReadyApiMessage;

public class ToggleViewItemMessage implements ReadyApiMessage {
    private final String name;
    private final boolean selected;

    public ToggleViewItemMessage(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }
}
