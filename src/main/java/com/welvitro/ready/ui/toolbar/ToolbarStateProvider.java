package com.welvitro.ready.ui.toolbar;

/**
 * An item or panel that decides whether the toolbar's run button may run it.
 */
public interface ToolbarStateProvider {
    boolean isRunActionEnabled();
}
