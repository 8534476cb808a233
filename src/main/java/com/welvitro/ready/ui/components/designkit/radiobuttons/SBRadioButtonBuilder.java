package com.welvitro.ready.ui.components.designkit.radiobuttons;

import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.ui.swing.JRadioButtonBuilder;

import javax.swing.JRadioButton;

/**
 * Builds radio buttons in the design-kit font.
 */
public class SBRadioButtonBuilder extends JRadioButtonBuilder {
    @Override
    protected JRadioButton createComponent() {
        JRadioButton radioButton = super.createComponent();
        radioButton.setFont(GlobalStyles.regularFont());
        radioButton.setOpaque(false);
        return radioButton;
    }
}
