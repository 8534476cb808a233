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

    public SBButtonBuilder setText(String text) {
        button.setText(text);
        return this;
    }

    /** The action's name becomes the text unless setText is called after it. */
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
        return button;
    }
}
