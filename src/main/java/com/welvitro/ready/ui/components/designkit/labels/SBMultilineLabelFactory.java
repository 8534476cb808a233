package com.welvitro.ready.ui.components.designkit.labels;

import com.welvitro.ready.ui.style.GlobalStyles;

public class SBMultilineLabelFactory {
    private final SBMultilineLabel label;

    private SBMultilineLabelFactory(String text) {
        label = new SBMultilineLabel(text);
        labelSize(LabelSize.SMALL);
    }

    public static SBMultilineLabelFactory createDefaultMultilineLabel(String text) {
        return new SBMultilineLabelFactory(text);
    }

    public SBMultilineLabelFactory labelSize(LabelSize size) {
        label.setFont(GlobalStyles.regularFont().deriveFont((float) size.fontSize));
        return this;
    }

    public SBMultilineLabelFactory tooltipText(String tooltipText) {
        label.setToolTipText(tooltipText);
        return this;
    }

    public SBMultilineLabel build() {
        return label;
    }
}
