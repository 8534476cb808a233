/*
 * Creates JButtons whose kind depends on the inherited buttonStyle, building preference and modal
 * dialog buttons through ButtonFactory and falling back to the parent builder for other styles.
 */
package com.welvitro.ready.license.ui.swing;

import com.welvitro.ready.ui.swing.JButtonBuilder;
import com.welvitro.soapui.ui.components.ButtonFactory;

import javax.swing.JButton;
import javax.swing.JComponent;

public class CustomButtonBuilder extends JButtonBuilder {

    @Override
    protected JButton createComponent() {
        JComponent button;
        switch (buttonStyle) {
            case PREFERENCE:
                button = ButtonFactory.createPreferenceButton();
                break;
            case MODAL_DIALOG:
                button = ButtonFactory.createModalDialogButton(false);
                break;
            // Only the primary modal style passes true to the factory; the plain modal style
            // passes false.
            case MODAL_DIALOG_PRIMARY:
                button = ButtonFactory.createModalDialogButton(true);
                break;
            default:
                button = super.createComponent();
        }
        resetButtonStyle();
        // The result is held as JComponent and cast here, so a factory value that is not a JButton
        // would throw ClassCastException.
        return (JButton) button;
    }
}
