package com.welvitro.ready.ui.project;

/**
 * Hears a tab's reports of whether it has its input.
 */
public interface TabbedComponentListener {
    void onComponentChanged(TabbedComponentMessage message);
}
