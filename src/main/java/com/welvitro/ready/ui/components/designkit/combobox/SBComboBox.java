package com.welvitro.ready.ui.components.designkit.combobox;

import javax.swing.JComboBox;

/**
 * A combo box of the design kit.
 */
public class SBComboBox extends JComboBox<Object> {
}
