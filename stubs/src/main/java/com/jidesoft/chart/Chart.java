// Stand-in for the commercial chart library's chart component (no registry serves the library):
// it draws its models with Java2D as lines and points over an x axis and one or more y axes, and
// tells which plotted point lies under the mouse.
package com.jidesoft.chart;

import com.jidesoft.chart.axis.Axis;
import com.jidesoft.chart.axis.AxisPlacement;
import com.jidesoft.chart.model.Chartable;
import com.jidesoft.chart.model.DefaultChartModel;
import com.jidesoft.chart.render.DefaultPointRenderer;
import com.jidesoft.chart.render.PointRenderer;
import com.jidesoft.chart.style.ChartStyle;
import com.jidesoft.range.NumericRange;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

public class Chart extends JComponent {
    private static final int AXIS_SPACE = 30;
    private static final int HIT_DISTANCE = 6;

    private final Map<DefaultChartModel, ChartStyle> styles = new LinkedHashMap<>();
    private final Map<DefaultChartModel, Axis> modelAxes = new LinkedHashMap<>();
    private final List<Axis> yAxes = new ArrayList<>();
    private final Runnable repainter = this::repaint;
    private Axis xAxis = new Axis(new NumericRange(0, 1));
    private PointRenderer pointRenderer = new DefaultPointRenderer();
    private boolean animateOnShow;
    private Point mouse;

    public Chart() {
        yAxes.add(new Axis(new NumericRange(0, 1)));
        setOpaque(true);
        setBackground(Color.WHITE);
        MouseAdapter tracker = new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                mouse = e.getPoint();
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                mouse = e.getPoint();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                mouse = null;
            }
        };
        addMouseListener(tracker);
        addMouseMotionListener(tracker);
    }

    /** A chart of a fixed size, e.g. to print into an image. */
    public Chart(Dimension size) {
        this();
        setPreferredSize(size);
        setSize(size);
    }

    public void setAnimateOnShow(boolean animateOnShow) {
        this.animateOnShow = animateOnShow;
    }

    public void setPointRenderer(PointRenderer pointRenderer) {
        this.pointRenderer = pointRenderer;
        repaint();
    }

    public void setXAxis(Axis xAxis) {
        this.xAxis = xAxis;
        repaint();
    }

    public Axis getXAxis() {
        return xAxis;
    }

    /** Sets the primary y axis, the one of models added with a style only. */
    public void setYAxis(Axis yAxis) {
        yAxes.set(0, yAxis);
        repaint();
    }

    public Axis getYAxis() {
        return yAxes.get(0);
    }

    public void addYAxis(Axis yAxis) {
        yAxes.add(yAxis);
        repaint();
    }

    public void addModel(DefaultChartModel model, ChartStyle style) {
        styles.put(model, style);
        model.addChangeListener(repainter);
        repaint();
    }

    /** Adds a model drawn against the given y axis, in a default style until one is set. */
    public void addModel(DefaultChartModel model, Axis yAxis) {
        addModel(model, new ChartStyle());
        modelAxes.put(model, yAxis);
    }

    public void removeModel(DefaultChartModel model) {
        styles.remove(model);
        modelAxes.remove(model);
        model.removeChangeListener(repainter);
        repaint();
    }

    public DefaultChartModel getModel(String name) {
        for (DefaultChartModel model : styles.keySet()) {
            if (model.getName().equals(name)) {
                return model;
            }
        }
        return null;
    }

    public ChartStyle getStyle(DefaultChartModel model) {
        return styles.get(model);
    }

    public void setStyle(DefaultChartModel model, ChartStyle style) {
        if (styles.containsKey(model)) {
            styles.put(model, style);
            repaint();
        }
    }

    /** The plotted point nearest the mouse, if one lies within a few pixels of it. */
    public Chartable getCurrentChartPoint() {
        if (mouse == null) {
            return null;
        }
        Rectangle plot = plotArea();
        Chartable nearest = null;
        double best = HIT_DISTANCE;
        for (DefaultChartModel model : styles.keySet()) {
            Axis yAxis = yAxisOf(model);
            for (Chartable point : model.getPoints()) {
                double distance = mouse.distance(toX(point.getX(), plot), toY(point.getY(), yAxis, plot));
                if (distance <= best) {
                    best = distance;
                    nearest = point;
                }
            }
        }
        return nearest;
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        Graphics2D g = (Graphics2D) graphics.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        Rectangle plot = plotArea();
        g.setColor(Color.GRAY);
        g.drawRect(plot.x, plot.y, plot.width, plot.height);
        if (xAxis.isVisible()) {
            paintXAxis(g, plot);
        }
        int leading = 0;
        int trailing = 0;
        for (Axis yAxis : yAxes) {
            if (yAxis.isVisible()) {
                boolean right = yAxis.getPlacement() == AxisPlacement.TRAILING;
                paintYAxis(g, yAxis, plot, right ? plot.x + plot.width + trailing : plot.x - leading, right);
                if (right) {
                    trailing += AXIS_SPACE;
                } else {
                    leading += AXIS_SPACE;
                }
            }
        }
        g.clipRect(plot.x, plot.y, plot.width + 1, plot.height + 1);
        for (Map.Entry<DefaultChartModel, ChartStyle> entry : styles.entrySet()) {
            paintModel(g, entry.getKey(), entry.getValue(), plot);
        }
        g.dispose();
    }

    private void paintModel(Graphics2D g, DefaultChartModel model, ChartStyle style, Rectangle plot) {
        Axis yAxis = yAxisOf(model);
        List<Chartable> points = model.getPoints();
        if (style.isLinesVisible() && points.size() > 1) {
            Path2D line = new Path2D.Double();
            for (int i = 0; i < points.size(); i++) {
                double x = toX(points.get(i).getX(), plot);
                double y = toY(points.get(i).getY(), yAxis, plot);
                if (i == 0) {
                    line.moveTo(x, y);
                } else {
                    line.lineTo(x, y);
                }
            }
            g.setColor(style.getLineColor());
            g.setStroke(style.getLineStroke());
            g.draw(line);
        }
        if (style.isPointsVisible()) {
            for (Chartable point : points) {
                pointRenderer.renderPoint(g, (int) toX(point.getX(), plot), (int) toY(point.getY(), yAxis, plot),
                        style.getPointSize(), style.getLineColor());
            }
        }
    }

    private void paintXAxis(Graphics2D g, Rectangle plot) {
        g.setFont(xAxis.getTickFont());
        g.setColor(Color.BLACK);
        NumericRange range = xAxis.getRange();
        int bottom = plot.y + plot.height;
        for (double value : ticks(range)) {
            int x = (int) toX(value, plot);
            g.drawLine(x, bottom, x, bottom + 4);
            String text = label(value);
            g.drawString(text, x - g.getFontMetrics().stringWidth(text) / 2, bottom + 4 + g.getFontMetrics().getAscent());
        }
    }

    private void paintYAxis(Graphics2D g, Axis yAxis, Rectangle plot, int x, boolean right) {
        g.setFont(yAxis.getTickFont());
        g.setColor(Color.BLACK);
        g.drawLine(x, plot.y, x, plot.y + plot.height);
        for (double value : ticks(yAxis.getRange())) {
            int y = (int) toY(value, yAxis, plot);
            String text = label(value);
            int width = g.getFontMetrics().stringWidth(text);
            g.drawLine(x, y, right ? x + 3 : x - 3, y);
            g.drawString(text, right ? x + 5 : x - 5 - width, y + g.getFontMetrics().getAscent() / 2);
        }
        if (yAxis.getLabel() != null) {
            g.drawString(yAxis.getLabel().getText(), right ? x + 2 : Math.max(0, x - AXIS_SPACE + 2), plot.y - 4);
        }
    }

    /** About seven evenly spaced values of a range, its ends included. */
    private static List<Double> ticks(NumericRange range) {
        List<Double> ticks = new ArrayList<>();
        double size = range.maximum() - range.minimum();
        if (size <= 0) {
            ticks.add(range.minimum());
            return ticks;
        }
        double step = size / 7;
        for (double value = range.minimum(); value <= range.maximum() + step / 1000; value += step) {
            ticks.add(value);
        }
        return ticks;
    }

    private static String label(double value) {
        return Math.abs(value - Math.rint(value)) < 0.05 ? String.valueOf((long) Math.rint(value))
                : String.format("%.1f", value);
    }

    private Axis yAxisOf(DefaultChartModel model) {
        Axis axis = modelAxes.get(model);
        return axis != null ? axis : getYAxis();
    }

    /** The area inside the visible axes. */
    private Rectangle plotArea() {
        int leading = 0;
        int trailing = 0;
        int top = 1;
        for (Axis axis : yAxes) {
            if (axis.isVisible()) {
                if (axis.getPlacement() == AxisPlacement.TRAILING) {
                    trailing += AXIS_SPACE;
                } else {
                    leading += AXIS_SPACE;
                }
                if (axis.getLabel() != null) {
                    top = 14;
                }
            }
        }
        // the x axis labels take the 17 pixels under the plot
        int bottom = xAxis.isVisible() ? 17 : 1;
        return new Rectangle(leading, top, Math.max(1, getWidth() - leading - trailing - 1),
                Math.max(1, getHeight() - top - bottom));
    }

    private double toX(double value, Rectangle plot) {
        NumericRange range = xAxis.getRange();
        double size = range.maximum() - range.minimum();
        return plot.x + (size <= 0 ? 0 : (value - range.minimum()) * plot.width / size);
    }

    private static double toY(double value, Axis yAxis, Rectangle plot) {
        NumericRange range = yAxis.getRange();
        double size = range.maximum() - range.minimum();
        return plot.y + plot.height - (size <= 0 ? 0 : (value - range.minimum()) * plot.height / size);
    }
}
