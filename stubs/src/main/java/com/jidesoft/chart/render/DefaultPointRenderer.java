// Stand-in for the commercial chart library's flat point renderer (no registry serves the library).
package com.jidesoft.chart.render;

import java.awt.Color;
import java.awt.Graphics2D;

public class DefaultPointRenderer implements PointRenderer {
    public void renderPoint(Graphics2D g, int x, int y, int size, Color color) {
        g.setColor(color);
        g.fillOval(x - size / 2, y - size / 2, size, size);
    }
}
