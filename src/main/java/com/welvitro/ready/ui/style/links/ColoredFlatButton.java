package com.welvitro.ready.ui.style.links;

import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;

/**
 * A flat button with white text on a coloured background.
 */
public class ColoredFlatButton extends JButton {
    public ColoredFlatButton(String text, ActionListener listener) {
        this(text, listener, GlobalStyles.buttonBackgroundColor());
    }

    public ColoredFlatButton(String text, ActionListener listener, Color background) {
        super(text);
        addActionListener(listener);
        setBackground(background);
        setForeground(Color.WHITE);
        setFont(GlobalStyles.regularBoldFont());
        setFocusPainted(false);
        setBorderPainted(false);
        setOpaque(true);
        setBorder(BorderFactory.createEmptyBorder(6, 12, 6, 12));
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    public ColoredFlatButton(String text, Runnable callback) {
        this(text, event -> callback.run());
    }

    public ColoredFlatButton(String text, Runnable callback, Color background) {
        this(text, event -> callback.run(), background);
    }
}
