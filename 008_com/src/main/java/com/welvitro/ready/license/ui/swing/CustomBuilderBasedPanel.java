/*
 * Provides an abstract Swing panel base that offers shared builders for check boxes, text fields,
 * buttons and radio buttons, plus helpers that create text fields through TextFieldFactory. The
 * helper picks a password or plain field, sets its text and then attaches the given listener to
 * the field's document.
 */
package com.welvitro.ready.license.ui.swing;

import com.welvitro.ready.ui.swing.BuilderBasedPanel;
import com.welvitro.ready.ui.swing.JButtonBuilder;
import com.welvitro.ready.ui.swing.JCheckBoxBuilder;
import com.welvitro.ready.ui.swing.JRadioButtonBuilder;
import com.welvitro.ready.ui.swing.JTextFieldBuilder;
import com.welvitro.soapui.ui.components.textfield.TextFieldFactory;

import javax.swing.JTextField;
import javax.swing.event.DocumentListener;

@Deprecated(forRemoval = true)
public abstract class CustomBuilderBasedPanel extends BuilderBasedPanel {
    /**
     * These builders are static, so all subclasses and instances share the same four builder
     * objects.
     */
    protected static final JCheckBoxBuilder customCheckBoxBuilder = new CustomCheckBoxBuilder();
    protected static final JTextFieldBuilder customTextFieldBuilder = new CustomTextFieldBuilder();
    protected static final JButtonBuilder customButtonBuilder = new CustomButtonBuilder();
    protected static final JRadioButtonBuilder customRadioButtonBuilder = new CustomRadioButtonBuilder();

    protected JTextField createTextField(String text, DocumentListener documentListener, boolean isPassword) {

        JTextField textField = isPassword ? TextFieldFactory.createPasswordTextField() : TextFieldFactory.createTextField();
        textField.setText(text);
        // The listener is added after setText, so filling in the initial text does not notify it.
        textField.getDocument().addDocumentListener(documentListener);

        return textField;
    }

    protected JTextField createTextField(String text, DocumentListener documentListener) {
        // Passes false for isPassword, so this overload always yields a plain text field.
        return createTextField(text, documentListener, false);
    }
}
