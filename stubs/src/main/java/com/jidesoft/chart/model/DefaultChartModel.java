// Stand-in for the commercial chart library's list of points (no registry serves the library).
// A chart that shows the model is repainted when points are added or cleared.
package com.jidesoft.chart.model;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultChartModel {
    private final String name;
    private final List<Chartable> points = new CopyOnWriteArrayList<>();
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    public DefaultChartModel() {
        this("");
    }

    public DefaultChartModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addPoint(Chartable point) {
        addPoint(point, true);
    }

    /** Adds a point; the charts showing the model repaint only when update is true. */
    public void addPoint(Chartable point, boolean update) {
        points.add(point);
        if (update) {
            fireChanged();
        }
    }

    public void addPoint(double x, double y) {
        addPoint(new ChartPoint(x, y));
    }

    public void clearPoints() {
        points.clear();
        fireChanged();
    }

    public List<Chartable> getPoints() {
        return new ArrayList<>(points);
    }

    public void addChangeListener(Runnable listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(Runnable listener) {
        listeners.remove(listener);
    }

    private void fireChanged() {
        listeners.forEach(Runnable::run);
    }
}
