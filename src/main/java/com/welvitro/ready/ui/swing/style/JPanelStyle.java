package com.welvitro.ready.ui.swing.style;

import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Color;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * The layout, border, background and layout constraints that a panel builder gives a panel.
 * Subclasses set the fields in their constructors; unset fields leave the panel as it is.
 */
public class JPanelStyle {
    public LayoutManager layout;
    public Border border;
    public Color background;
    public Object constraints;

    protected static Border createTopLineBorder(int top, int left, int bottom, int right) {
        return lineBorder(1, 0, 0, 0, top, left, bottom, right);
    }

    protected static Border createBottomLineBorder(int top, int left, int bottom, int right) {
        return lineBorder(0, 0, 1, 0, top, left, bottom, right);
    }

    protected static Border createEnclosedLineBorder(int top, int left, int bottom, int right) {
        return lineBorder(1, 1, 1, 1, top, left, bottom, right);
    }

    private static Border lineBorder(int lineTop, int lineLeft, int lineBottom, int lineRight,
            int top, int left, int bottom, int right) {
        return BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(lineTop, lineLeft, lineBottom, lineRight, GlobalStyles.defaultBorderColor()),
                BorderFactory.createEmptyBorder(top, left, bottom, right));
    }
}
