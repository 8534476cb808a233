package com.welvitro.soapui.ui.components.textfield;

import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.components.textfield.hinttextfield.HintTextField;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Creates the application's text fields.
 */
public class TextFieldFactory {
    public static TextField createTextField() {
        return new TextField();
    }

    public static TextField createTextField(int columns) {
        return new TextField(columns);
    }

    public static HintTextField createHintTextField(String hintText) {
        return new HintTextField(hintText);
    }

    public static JTextField createPasswordTextField() {
        JPasswordField field = new JPasswordField();
        field.setFont(GlobalStyles.regularFont());
        return field;
    }
}
