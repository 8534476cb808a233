package com.welvitro.ready.ui.components.designkit.textfield;

import com.welvitro.ready.ui.style.GlobalStyles;

public class SBTextFieldFactory {
    private final SBTextField textField;

    private SBTextFieldFactory(String text) {
        textField = new SBTextField(text);
        textField.setFont(GlobalStyles.regularFont());
    }

    public static SBTextFieldFactory createTextFieldWithText(String text) {
        return new SBTextFieldFactory(text);
    }

    public SBTextField build() {
        return textField;
    }
}
