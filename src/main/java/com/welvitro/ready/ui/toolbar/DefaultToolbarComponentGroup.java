package com.welvitro.ready.ui.toolbar;

import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Keeps a toolbar group's items ordered by their index; items with the same index keep the order
 * in which they were added.
 */
public class DefaultToolbarComponentGroup implements ToolbarComponentGroup {
    private final String toolbarGroupId;
    private final SortedSet<ToolbarItem> toolbarItems;
    private final java.util.Map<ToolbarItem, Integer> addedOrder = new java.util.IdentityHashMap<>();

    public DefaultToolbarComponentGroup(String toolbarGroupId) {
        this.toolbarGroupId = toolbarGroupId;
        this.toolbarItems = new TreeSet<>(Comparator.comparingInt(ToolbarItem::getToolbarIndex)
                .thenComparing(addedOrder::get));
    }

    @Override
    public String getToolbarGroupId() {
        return toolbarGroupId;
    }

    @Override
    public SortedSet<ToolbarItem> getToolbarItems() {
        return toolbarItems;
    }

    @Override
    public void addToolbarItem(ToolbarItem toolbarItem) {
        addedOrder.putIfAbsent(toolbarItem, addedOrder.size());
        toolbarItems.add(toolbarItem);
    }
}
