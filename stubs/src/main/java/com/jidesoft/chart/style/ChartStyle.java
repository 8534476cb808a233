// Stand-in for the commercial chart library's line and point style (no registry serves the library).
package com.jidesoft.chart.style;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;

public class ChartStyle {
    private Color lineColor = Color.BLACK;
    private Stroke lineStroke;
    private int lineWidth = 1;
    private boolean linesVisible = true;
    private boolean pointsVisible;
    private int pointSize = 6;

    public ChartStyle() {
    }

    public ChartStyle(Color color) {
        this.lineColor = color;
    }

    public ChartStyle(Color color, boolean pointsVisible, boolean linesVisible) {
        this.lineColor = color;
        this.pointsVisible = pointsVisible;
        this.linesVisible = linesVisible;
    }

    public Color getLineColor() {
        return lineColor;
    }

    public void setLineColor(Color lineColor) {
        this.lineColor = lineColor;
    }

    /** The stroke set, else a solid one of the line width. */
    public Stroke getLineStroke() {
        return lineStroke != null ? lineStroke : new BasicStroke(lineWidth);
    }

    public void setLineStroke(Stroke lineStroke) {
        this.lineStroke = lineStroke;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public boolean isLinesVisible() {
        return linesVisible;
    }

    public void setLinesVisible(boolean linesVisible) {
        this.linesVisible = linesVisible;
    }

    /** Points are drawn when they were asked for and have a size. */
    public boolean isPointsVisible() {
        return pointsVisible && pointSize > 0;
    }

    public int getPointSize() {
        return pointSize;
    }

    public void setPointSize(int pointSize) {
        this.pointSize = pointSize;
    }
}
