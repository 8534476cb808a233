package com.welvitro.ready.ui.components.designkit.buttons;

import com.eviware.soapui.support.icons.ImagePath;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Color;

import javax.swing.Action;
import javax.swing.BorderFactory;

/**
 * Builds design-kit buttons in their three kinds.
 */
public class SBButtonBuilder {
    private final SBButton button = new SBButton();
    private Boolean enabled;
    private String text;

    private SBButtonBuilder() {
        button.setFont(GlobalStyles.Fonts.createSemibold(ButtonSize.MEDIUM.fontSize));
        button.setFocusPainted(false);
    }

    public static SBButtonBuilder createPrimaryButton() {
        SBButtonBuilder builder = new SBButtonBuilder();
        builder.button.setBackground(GlobalStyles.buttonBackgroundColor());
        builder.button.setForeground(Color.WHITE);
        return builder;
    }

    public static SBButtonBuilder createSecondaryButton() {
        SBButtonBuilder builder = new SBButtonBuilder();
        builder.button.setBackground(GlobalStyles.defaultPanelBackgroundColor());
        builder.button.setForeground(GlobalStyles.buttonBackgroundColor());
        return builder;
    }

    public static SBButtonBuilder createIconButton(ImagePath iconPath, String tooltipText) {
        SBButtonBuilder builder = new SBButtonBuilder();
        builder.button.setIconPath(iconPath);
        builder.button.setToolTipText(tooltipText);
        builder.button.setContentAreaFilled(false);
        builder.button.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        return builder;
    }

    public SBButtonBuilder setIcon(ImagePath iconPath) {
        button.setIconPath(iconPath);
        return this;
    }

    /** A flat button showing only its text. */
    public static SBButtonBuilder createTextButton(String text) {
        SBButtonBuilder builder = new SBButtonBuilder();
        builder.text = text;
        builder.button.setContentAreaFilled(false);
        builder.button.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        return builder;
    }

    /** Applied when the button is built, after any action (which would set it again). */
    public SBButtonBuilder setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public SBButtonBuilder setText(String text) {
        this.text = text;
        return this;
    }

    /** The action's name becomes the text unless setText is called. */
    public SBButtonBuilder setAction(Action action) {
        button.setAction(action);
        return this;
    }

    public SBButtonBuilder setTooltipText(String tooltipText) {
        button.setToolTipText(tooltipText);
        return this;
    }

    public SBButtonBuilder setSize(ButtonSize size) {
        button.setFont(button.getFont().deriveFont((float) size.fontSize));
        return this;
    }

    public SBButton build() {
        if (text != null) {
            button.setText(text);
        }
        if (enabled != null) {
            button.setEnabled(enabled);
        }
        return button;
    }
}
