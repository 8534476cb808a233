package com.welvitro.soapui.ui.components;

import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.util.RoundedCornerBorder;
import com.welvitro.ready.util.ScreenHelper;

import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;

/**
 * The application's styled button, with fluent setters for its action and size.
 */
public class Button extends JButton {
    private static final int BUTTON_HEIGHT = 28;

    public Button() {
        this(new ButtonBuilder());
    }

    public Button(String text) {
        this();
        setText(text);
    }

    public Button(ButtonBuilder builder) {
        setBackground(builder.background);
        setForeground(builder.foreground);
        setFont(GlobalStyles.regularFont());
        setFocusPainted(false);
        setContentAreaFilled(false);
        setOpaque(true);
        setBorder(builder.bordered
                ? BorderFactory.createCompoundBorder(new RoundedCornerBorder(GlobalStyles.defaultBorderColor()),
                BorderFactory.createEmptyBorder(0, 8, 0, 8))
                : BorderFactory.createEmptyBorder(4, 12, 4, 12));
    }

    public Button withAction(Action action) {
        setAction(action);
        return this;
    }

    public Button withText(String text) {
        setText(text);
        return this;
    }

    public Button withHeight(int height) {
        Dimension size = new Dimension(getPreferredSize().width, height);
        setPreferredSize(size);
        setMinimumSize(size);
        return this;
    }

    public Button withXSSize() {
        return withWidth(32);
    }

    public Button withSSize() {
        return withWidth(80);
    }

    private Button withWidth(int width) {
        Dimension size = new Dimension(ScreenHelper.getScaledValue(width), getButtonHeight());
        setPreferredSize(size);
        setMinimumSize(size);
        return this;
    }

    public int getButtonHeight() {
        return ScreenHelper.getScaledValue(BUTTON_HEIGHT);
    }
}
