package com.welvitro.soapui.ui.components;

import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Font;

import javax.swing.JLabel;

/**
 * Creates labels in the application's fonts.
 */
public class LabelFactory {
    public static JLabel createTitle(String text) {
        return createLabel(text, GlobalStyles.titleFont());
    }

    public static JLabel createSubTitle(String text) {
        return createLabel(text, GlobalStyles.subTitleFont());
    }

    public static JLabel createDefaultLabel(String text) {
        return createLabel(text, GlobalStyles.regularFont());
    }

    private static JLabel createLabel(String text, Font font) {
        JLabel label = new JLabel(text);
        label.setFont(font);
        return label;
    }
}
