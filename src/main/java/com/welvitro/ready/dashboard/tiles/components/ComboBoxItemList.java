package com.welvitro.ready.dashboard.tiles.components;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

/**
 * The choices of a tile's combo box, found by id.
 */
public class ComboBoxItemList extends ArrayList<ComboBoxItem> {

    public ComboBoxItemList() {
    }

    public ComboBoxItemList(Collection<? extends ComboBoxItem> items) {
        super(items);
    }

    /**
     * The position of the item with this id, or -1.
     */
    public int indexOf(String id) {
        for (int i = 0; i < size(); i++) {
            if (get(i).getId() != null && get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    public void sortByName() {
        sort(Comparator.comparing(ComboBoxItem::getName, Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER)));
    }
}
