package com.welvitro.ready.ui.components.designkit.labels;

import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Font;

import javax.swing.Icon;

/**
 * Builds design-kit labels: regular or bold text, with or without an icon, in one of the label sizes.
 */
public class SBLabelFactory {
    private final SBLabel label = new SBLabel();
    private final int style;

    private SBLabelFactory(String text, int style) {
        this.style = style;
        label.setText(text);
        labelSize(LabelSize.SMALL);
    }

    /** A regular label that keeps the case of its text. */
    public static SBLabelFactory createDefaultLabelNoUppercase(String text) {
        return new SBLabelFactory(text, Font.PLAIN);
    }

    public static SBLabelFactory createBoldLabel(String text) {
        return new SBLabelFactory(text, Font.BOLD);
    }

    public static SBLabelFactory createLabelWithIcon(Icon icon) {
        SBLabelFactory factory = new SBLabelFactory(null, Font.PLAIN);
        factory.label.setIcon(icon);
        return factory;
    }

    public SBLabelFactory labelSize(LabelSize size) {
        label.setFont(GlobalStyles.regularFont().deriveFont(style, size.fontSize));
        return this;
    }

    public SBLabelFactory text(String text) {
        label.setText(text);
        return this;
    }

    public SBLabelFactory enabled(boolean enabled) {
        label.setEnabled(enabled);
        return this;
    }

    public SBLabel build() {
        return label;
    }
}
