package com.welvitro.ready.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.border.AbstractBorder;

/**
 * A line border with rounded corners.
 */
public class RoundedCornerBorder extends AbstractBorder {
    private final Color color;
    private final int arc;
    private final int inset;
    private final int thickness;

    public RoundedCornerBorder(Color color) {
        this(color, 8);
    }

    public RoundedCornerBorder(Color color, int arc) {
        this(color, arc, 4, 1);
    }

    public RoundedCornerBorder(Color color, int arc, int inset, int thickness) {
        this.color = color;
        this.arc = arc;
        this.inset = inset;
        this.thickness = thickness;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(color);
        g2.setStroke(new BasicStroke(thickness));
        g2.drawRoundRect(x, y, width - 1, height - 1, arc, arc);
        g2.dispose();
    }

    @Override
    public Insets getBorderInsets(Component c) {
        return new Insets(inset, inset, inset, inset);
    }
}
