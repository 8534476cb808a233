/*
 * Gives the scroll pane's height minus a reserved scroll bar allowance, which defaults to 8, so a
 * chart's height can track the pane.
 */
package com.welvitro.ready.dashboard.tiles;

import javafx.beans.binding.DoubleBinding;
import javafx.scene.control.ScrollPane;

class TileChartHeightBinding extends DoubleBinding {

    private final ScrollPane scrollPane;
    private int scrollBarWidth;

    TileChartHeightBinding(ScrollPane scrollPane) {
        this(scrollPane, 8);
    }

    TileChartHeightBinding(ScrollPane scrollPane, int scrollBarWidth) {
        this.scrollPane = scrollPane;
        this.scrollBarWidth = scrollBarWidth;
        super.bind(scrollPane.heightProperty());
    }

    @Override
    protected double computeValue() {
        // For example, a 200-pixel pane yields 192 with the default allowance.
        return scrollPane.getHeight() - scrollBarWidth;
    }
}
