package com.welvitro.ready.dashboard.tiles.components;

/**
 * A choice of a tile's combo box: the id it stands for and the name it shows.
 */
public class ComboBoxItem {
    private final String id;
    private final String name;

    public ComboBoxItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
