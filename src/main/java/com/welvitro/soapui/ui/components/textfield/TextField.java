package com.welvitro.soapui.ui.components.textfield;

import com.eviware.x.impl.swing.XFormTextFieldStyle;
import com.welvitro.ready.ui.style.GlobalStyles;

import javax.swing.BorderFactory;
import javax.swing.JTextField;

/**
 * The application's text field.
 */
public class TextField extends JTextField {
    public TextField() {
        setFont(GlobalStyles.regularFont());
        withBorder(true);
    }

    public TextField(int columns) {
        this();
        setColumns(columns);
    }

    public TextField withStyle(XFormTextFieldStyle style) {
        style.applyTo(this);
        return this;
    }

    public JTextField withBorder(boolean border) {
        setBorder(border
                ? BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(GlobalStyles.TextField.ENABLED_COLOR),
                BorderFactory.createEmptyBorder(2, 4, 2, 4))
                : BorderFactory.createEmptyBorder(2, 4, 2, 4));
        return this;
    }
}
