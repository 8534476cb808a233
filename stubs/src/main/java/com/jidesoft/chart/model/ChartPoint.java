// Stand-in for the commercial chart library's plain point (no registry serves the library).
package com.jidesoft.chart.model;

public class ChartPoint implements Chartable {
    private final double x;
    private final double y;

    public ChartPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
