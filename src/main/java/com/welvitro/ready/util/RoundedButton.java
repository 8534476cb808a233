package com.welvitro.ready.util;

import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.JButton;

/**
 * A button drawn as a rounded box.
 */
public class RoundedButton extends JButton {
    public RoundedButton() {
        setContentAreaFilled(false);
        setFocusPainted(false);
        setBorder(BorderFactory.createCompoundBorder(
                new RoundedCornerBorder(GlobalStyles.defaultBorderColor(), GlobalStyles.defaultBorderArc()),
                BorderFactory.createEmptyBorder(2, 8, 2, 8)));
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(getModel().isRollover() ? GlobalStyles.defaultSelectedColor() : getBackground());
        int arc = GlobalStyles.defaultBorderArc();
        g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, arc, arc);
        g2.dispose();
        super.paintComponent(g);
    }
}
