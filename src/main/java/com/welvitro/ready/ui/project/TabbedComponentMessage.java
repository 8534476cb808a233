package com.welvitro.ready.ui.project;

/**
 * Tells the dialog whether a tab now has the input that its OK button needs.
 */
public class TabbedComponentMessage {
    private final boolean enabled;
    private final TabbedComponentType type;

    public TabbedComponentMessage(boolean enabled, TabbedComponentType type) {
        this.enabled = enabled;
        this.type = type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public TabbedComponentType getType() {
        return type;
    }
}
