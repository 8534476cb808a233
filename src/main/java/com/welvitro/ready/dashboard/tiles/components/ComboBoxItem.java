package com.welvitro.ready.dashboard.tiles.components;

import java.util.Objects;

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

    /**
     * Items are equal when they stand for the same id, so a combo holds each id once.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof ComboBoxItem && Objects.equals(id, ((ComboBoxItem) other).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public String toString() {
        return name;
    }
}
