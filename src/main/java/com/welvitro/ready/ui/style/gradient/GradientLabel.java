package com.welvitro.ready.ui.style.gradient;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

/**
 * A label on a vertical gradient, with other gradients while the mouse is over it and while it is
 * active.
 */
public class GradientLabel extends JLabel {
    private final Color from;
    private final Color to;
    private final Color hoverTop;
    private final Color hoverBottom;
    private final Color activeTop;
    private final Color activeBottom;
    private boolean active;
    private boolean hovered;

    public GradientLabel(String text, Color from, Color to, Color hoverTop, Color hoverBottom, Color activeTop,
                         Color activeBottom) {
        super(text);
        this.from = from;
        this.to = to;
        this.hoverTop = hoverTop;
        this.hoverBottom = hoverBottom;
        this.activeTop = activeTop;
        this.activeBottom = activeBottom;
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                hovered = true;
                repaint();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                hovered = false;
                repaint();
            }
        });
    }

    public void activate() {
        active = true;
        repaint();
    }

    public void deactivate() {
        active = false;
        repaint();
    }

    public boolean getActive() {
        return active;
    }

    public void clearFocusListeners() {
        for (FocusListener listener : getFocusListeners()) {
            removeFocusListener(listener);
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        Color top = active ? activeTop : hovered ? hoverTop : from;
        Color bottom = active ? activeBottom : hovered ? hoverBottom : to;
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setPaint(new GradientPaint(0, 0, top, 0, getHeight(), bottom));
        g2.fillRect(0, 0, getWidth(), getHeight());
        g2.dispose();
        super.paintComponent(g);
    }
}
