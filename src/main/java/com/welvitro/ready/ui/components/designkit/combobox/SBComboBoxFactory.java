package com.welvitro.ready.ui.components.designkit.combobox;

import java.awt.Dimension;
import java.awt.event.ActionListener;

/**
 * Builds the design kit's combo boxes.
 */
public class SBComboBoxFactory {
    private final SBComboBox comboBox = new SBComboBox();

    /** A small combo box, as the toolbars use. */
    public static SBComboBoxFactory small() {
        SBComboBoxFactory factory = new SBComboBoxFactory();
        factory.comboBox.setPreferredSize(new Dimension(160, 22));
        return factory;
    }

    public SBComboBoxFactory items(Object[] items) {
        for (Object item : items) {
            comboBox.addItem(item);
        }
        comboBox.setSelectedIndex(-1);
        return this;
    }

    public SBComboBoxFactory accessibleName(String name) {
        comboBox.getAccessibleContext().setAccessibleName(name);
        return this;
    }

    public SBComboBoxFactory actionListener(ActionListener listener) {
        comboBox.addActionListener(listener);
        return this;
    }

    public SBComboBoxFactory enabled(boolean enabled) {
        comboBox.setEnabled(enabled);
        return this;
    }

    public SBComboBox build() {
        return comboBox;
    }
}
