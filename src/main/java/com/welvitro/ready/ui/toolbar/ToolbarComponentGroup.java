package com.welvitro.ready.ui.toolbar;

import java.util.SortedSet;

/**
 * The components that one toolbar group shows, in toolbar order.
 */
public interface ToolbarComponentGroup {
    String getToolbarGroupId();

    SortedSet<ToolbarItem> getToolbarItems();

    void addToolbarItem(ToolbarItem toolbarItem);
}
