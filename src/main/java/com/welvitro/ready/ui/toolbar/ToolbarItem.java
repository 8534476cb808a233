package com.welvitro.ready.ui.toolbar;

import javax.swing.JComponent;

/**
 * One component of a module toolbar, placed by its index.
 */
public interface ToolbarItem {
    JComponent getComponent();

    int getToolbarIndex();

    /** Whether the toolbar leaves a margin around the item; none unless the item asks. */
    default boolean needsMargin() {
        return false;
    }
}
