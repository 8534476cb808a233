package com.welvitro.ready.dashboard.tiles;

import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.layout.TilePane;

/**
 * TilePane whose preferred size follows its current size rather than the size offered by its
 * parent.
 */
public class FixedTilePane extends TilePane {
    public FixedTilePane() {
        super();
    }

    public FixedTilePane(Orientation orientation) {
        super(orientation);
    }

    public FixedTilePane(double hgap, double vgap) {
        super(hgap, vgap);
    }

    public FixedTilePane(Orientation orientation, double hgap, double vgap) {
        super(orientation, hgap, vgap);
    }

    public FixedTilePane(Node... children) {
        super(children);
    }

    public FixedTilePane(Orientation orientation, Node... children) {
        super(orientation, children);
    }

    public FixedTilePane(double hgap, double vgap, Node... children) {
        super(hgap, vgap, children);
    }

    public FixedTilePane(Orientation orientation, double hgap, double vgap, Node... children) {
        super(orientation, hgap, vgap, children);
    }

    /**
     * Ignores the offered height and uses the pane's actual height. The preferred width then
     * matches the rows the pane really has.
     */
    @Override
    protected double computePrefWidth(double height) {
        // ATTENTION this only changes pref size calculation
        // take an eye on computeXXXSize, estimateSize, layoutChildren to change actual layout size
        return super.computePrefWidth(getHeight());
    }

    /**
     * Same as above, but uses the actual width for the preferred height.
     */
    @Override
    protected double computePrefHeight(double width) {
        // ATTENTION this only changes pref size calculation
        // take an eye on computeXXXSize, estimateSize, layoutChildren to change actual layout size
        return super.computePrefHeight(getWidth());
    }
}
