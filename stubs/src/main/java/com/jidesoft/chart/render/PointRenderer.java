// Stand-in for the commercial chart library's point renderer (no registry serves the library).
package com.jidesoft.chart.render;

import java.awt.Color;
import java.awt.Graphics2D;

public interface PointRenderer {
    void renderPoint(Graphics2D g, int x, int y, int size, Color color);
}
