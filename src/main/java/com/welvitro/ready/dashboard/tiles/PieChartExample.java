/*
 * Sample tile that draws a fixed three-slice pie chart.
 */
package com.welvitro.ready.dashboard.tiles;

import com.eviware.soapui.config.DashboardTileConfig;
import com.welvitro.ready.dashboard.TemplateTile;
import com.sun.javafx.collections.ObservableListWrapper;

import java.util.Arrays;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.chart.PieChart;

public class PieChartExample extends DashboardTileBase {
    public static final String TILE_NAME = "Pie Chart";
    private static final TemplateTile.DynamicTileType tileType = TemplateTile.DynamicTileType.PIE_CHART;
    private DashboardTileConfig config;

    public PieChartExample() {
        super(tileType, TILE_NAME, "A Pie chart example tile");
    }

    @Override
    public Node getComponent() {
        // A new chart is built on each call. The fractions sum to 0.25 + 0.40 + 0.35 = 1.00, and
        // `PieChart` sizes each slice relative to that total.
        ObservableList<PieChart.Data> pieChartData =
                new ObservableListWrapper<>(Arrays.asList(new PieChart.Data("Cookies", 0.25),
                        new PieChart.Data("Ice cream", 0.40),
                        new PieChart.Data("Carrots", 0.35)));
        final PieChart chart = new PieChart(pieChartData);

        // Adds the style class used by dynamic tiles.
        chart.getStyleClass().add("dynamic-tile");
        return chart;
    }
}
