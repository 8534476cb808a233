// Stand-in for the functional-test platform's look of a form's text field (no part holds the
// platform): the form's font and inner margin.
package com.eviware.x.impl.swing;

import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Insets;

import javax.swing.JTextField;

public class XFormTextFieldStyle {
    public void applyTo(JTextField textField) {
        textField.setFont(GlobalStyles.regularFont());
        textField.setMargin(new Insets(2, 4, 2, 4));
    }
}
