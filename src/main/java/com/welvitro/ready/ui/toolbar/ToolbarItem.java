package com.welvitro.ready.ui.toolbar;

import com.eviware.soapui.model.ModelItem;

import javax.swing.JComponent;

/**
 * One component of a module toolbar, placed by its index.
 */
public interface ToolbarItem {
    JComponent getComponent();

    int getToolbarIndex();

    /** The kinds of selected item the item is shown for; none named means all. */
    @SuppressWarnings("unchecked")
    default Class<? extends ModelItem>[] forModelItems() {
        return new Class[0];
    }

    /** Whether the toolbar leaves a margin around the item; none unless the item asks. */
    default boolean needsMargin() {
        return false;
    }
}
