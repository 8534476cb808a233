package com.welvitro.ready.license.ui.swing;

import com.welvitro.ready.ui.components.designkit.radiobuttons.SBRadioButtonBuilder;
import com.welvitro.ready.ui.style.GlobalStyles;

import javax.swing.JRadioButton;

/**
 * The radio buttons of the licence wizard, on the dialog background.
 */
public class CustomRadioButtonBuilder extends SBRadioButtonBuilder {
    @Override
    protected JRadioButton createComponent() {
        JRadioButton radioButton = super.createComponent();
        radioButton.setBackground(GlobalStyles.Dialog.DIALOG_BACKGROUND_COLOR);
        return radioButton;
    }
}
