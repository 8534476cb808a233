package com.welvitro.ready.dashboard;

import javafx.scene.chart.Axis;
import javafx.scene.chart.LineChart;

/**
 * Line chart of a value per run, with the runs as categories along the x axis.
 */
public class TrendLineChart extends LineChart<String, Number> {

    public TrendLineChart(Axis<String> xAxis, Axis<Number> yAxis) {
        super(xAxis, yAxis);
    }
}
