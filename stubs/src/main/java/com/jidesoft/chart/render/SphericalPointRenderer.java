// Stand-in for the commercial chart library's shaded point renderer (no registry serves the library).
package com.jidesoft.chart.render;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RadialGradientPaint;

public class SphericalPointRenderer implements PointRenderer {
    public void renderPoint(Graphics2D g, int x, int y, int size, Color color) {
        if (size <= 0) {
            return;
        }
        g.setPaint(new RadialGradientPaint(x - size / 4f, y - size / 4f, size, new float[]{0f, 1f},
                new Color[]{Color.WHITE, color}));
        g.fillOval(x - size / 2, y - size / 2, size, size);
    }
}
