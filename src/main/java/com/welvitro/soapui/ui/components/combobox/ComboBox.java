// For the quick-create wizards.
package com.welvitro.soapui.ui.components.combobox;

import com.welvitro.ready.ui.style.ComboBoxStyle;
import com.welvitro.ready.util.ScreenHelper;

import java.awt.Dimension;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * A combo box of the design kit, sized by its with...Size methods.
 */
public class ComboBox<T> extends JComboBox<T> {
    public ComboBox(ComboBoxModel<T> model) {
        super(model);
    }

    public ComboBox<T> withXSSize() {
        setPreferredSize(new Dimension(ScreenHelper.getScaledValue(90), getPreferredSize().height));
        return this;
    }

    /** The style its renderers draw the items in. */
    public ComboBoxStyle getStyle() {
        return ComboBoxStyle.DEFAULT;
    }
}
