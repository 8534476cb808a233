package com.welvitro.ready.ui.components.designkit.textfield;

import com.welvitro.ready.ui.style.GlobalStyles;

public class SBTextAreaFactory {
    private final SBTextArea textArea;

    private SBTextAreaFactory(String text) {
        textArea = new SBTextArea(text);
        textArea.setFont(GlobalStyles.regularFont());
    }

    public static SBTextAreaFactory createTextArea() {
        return new SBTextAreaFactory("");
    }

    public static SBTextAreaFactory createTextAreaWithText(String text) {
        return new SBTextAreaFactory(text);
    }

    public SBTextArea build() {
        return textArea;
    }
}
