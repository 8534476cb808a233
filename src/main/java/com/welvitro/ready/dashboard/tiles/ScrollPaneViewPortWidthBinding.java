/*
 * Exposes a ScrollPane's viewport width as an observable double, invalidated whenever the viewport
 * bounds change, so other bindings can depend on it.
 */
package com.welvitro.ready.dashboard.tiles;

import javafx.beans.binding.DoubleBinding;
import javafx.scene.control.ScrollPane;

class ScrollPaneViewPortWidthBinding extends DoubleBinding {
    private final ScrollPane root;

    public ScrollPaneViewPortWidthBinding(ScrollPane root) {
        this.root = root;
        super.bind(root.viewportBoundsProperty());
    }

    @Override
    protected double computeValue() {
        return root.getViewportBounds().getWidth();
    }
}
