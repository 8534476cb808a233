package com.welvitro.ready.ui.toolbar;

import com.welvitro.ready.core.event.ReadyApiMessage;

/**
 * Posted when the state of the toolbar's buttons must follow a provider.
 */
public class UpdateToolbarStateMessage implements ReadyApiMessage {
    private final ToolbarStateProvider toolbarStateProvider;

    public UpdateToolbarStateMessage(ToolbarStateProvider toolbarStateProvider) {
        this.toolbarStateProvider = toolbarStateProvider;
    }

    public ToolbarStateProvider getToolbarStateProvider() {
        return toolbarStateProvider;
    }
}
