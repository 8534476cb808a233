/*
 * Yields a horizontal offset, measured from the chart's center, that keeps an axis label centered
 * over the visible part of a horizontally scrolled chart. It recomputes when the scroll position,
 * chart width, label text or position, or viewport width changes.
 */
package com.welvitro.ready.dashboard.tiles;

import javafx.beans.binding.DoubleBinding;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.text.Text;

class AdjustableAxisLabelBinding extends DoubleBinding {
    private final ScrollPane scroll;
    private final XYChart chart;
    private final Label label;
    private final ScrollPaneViewPortWidthBinding viewPortWidthBinding;
    /**
     * Rendered width of the label text in the label's font, cached so computeValue does not lay
     * out text on every recompute.
     */
    private double labelTextWidth;

    public AdjustableAxisLabelBinding(XYChart tileChart, Label axisLabel, ScrollPane tileChartScroll) {
        this.chart = tileChart;
        this.label = axisLabel;
        this.scroll = tileChartScroll;
        viewPortWidthBinding = new ScrollPaneViewPortWidthBinding(tileChartScroll);
        calculateLabelTextWidth();
        // Re-measures on each text change, so the cached width follows the label's current text.
        label.textProperty()
                .addListener((observable, oldValue, newValue) -> calculateLabelTextWidth());
        super.bind(
                label.layoutXProperty(),
                scroll.layoutBoundsProperty(),
                scroll.hvalueProperty(),
                chart.widthProperty(),
                label.textProperty(),
                viewPortWidthBinding);
    }

    private void calculateLabelTextWidth() {
        Text text = new Text(label.getText());
        text.setFont(label.getFont());
        labelTextWidth = text.getLayoutBounds().getWidth();
    }

    // Horizontal offset that keeps the label centered in the visible part of the scrolled chart
    @Override
    protected double computeValue() {
        // The scrolled offset plus half the viewport gives the visible center in chart
        // coordinates; subtracting half the label and half the chart makes it relative to the
        // chart center. For example, chart 1000, viewport 400, hvalue 0.5, text 100 gives 300 +
        // 200 - 50 - 500 = -50.
        return scroll.getHvalue() * (chart.getLayoutBounds().getWidth() - viewPortWidthBinding.get()) + viewPortWidthBinding.get() / 2 - labelTextWidth / 2 - chart.getLayoutBounds().getWidth() / 2;
    }
}
