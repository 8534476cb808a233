package com.welvitro.ready.ui.components.designkit.textfield;

import javax.swing.JTextField;

public class SBTextField extends JTextField {
    public SBTextField(String text) {
        super(text);
    }
}
