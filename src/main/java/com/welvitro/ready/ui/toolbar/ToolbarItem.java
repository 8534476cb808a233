package com.welvitro.ready.ui.toolbar;

import javax.swing.JComponent;

/**
 * One component of a module toolbar, placed by its index.
 */
public interface ToolbarItem {
    JComponent getComponent();

    int getToolbarIndex();

    boolean needsMargin();
}
