package com.welvitro.soapui.ui.components;

import com.welvitro.ready.ui.style.GlobalStyles;

import javax.swing.JCheckBox;

/**
 * Creates the application's buttons in their standard looks.
 */
public class ButtonFactory {
    public static Button createDefaultActionButton() {
        return ButtonBuilder.coloredButton(GlobalStyles.buttonBackgroundColor()).build();
    }

    public static Button createWhiteButton() {
        return ButtonBuilder.desktopWhiteButton().build();
    }

    public static Button createLightButton() {
        return ButtonBuilder.lightButton().build();
    }

    public static Button createPreferenceButton() {
        return ButtonBuilder.desktopWhiteButton().build().withSSize();
    }

    /**
     * The main button of a modal dialog is coloured, the others are white.
     */
    public static Button createModalDialogButton(boolean defaultButton) {
        return (defaultButton ? createDefaultActionButton() : createWhiteButton()).withSSize();
    }

    public static JCheckBox createCheckBox(String text) {
        JCheckBox checkBox = new JCheckBox(text);
        checkBox.setOpaque(false);
        checkBox.setFont(GlobalStyles.regularFont());
        return checkBox;
    }
}
