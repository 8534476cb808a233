// For the quick-create wizards.
package com.welvitro.soapui.ui.components.combobox;

import javax.swing.ComboBoxModel;

public class ComboBoxFactory {
    public static <T> ComboBox<T> createComboBox(ComboBoxModel<T> model) {
        return new ComboBox<>(model);
    }
}
