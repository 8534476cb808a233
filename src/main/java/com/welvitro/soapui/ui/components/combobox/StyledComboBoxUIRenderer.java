package com.welvitro.soapui.ui.components.combobox;

import com.welvitro.ready.ui.style.ComboBoxStyle;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Draws each item of a design-kit combo box as a label in the combo box's style; subclasses give
 * the item's text and may dress its label.
 */
public class StyledComboBoxUIRenderer implements ListCellRenderer<Object> {
    private final JComboBox<?> comboBox;
    private final ComboBoxStyle style;

    public StyledComboBoxUIRenderer(JComboBox<?> comboBox, ComboBoxStyle style) {
        this.comboBox = comboBox;
        this.style = style;
    }

    protected String getItemTextRepresentation(Object value) {
        return value == null ? "" : value.toString();
    }

    protected JLabel buildItemLabel(Object value) {
        JLabel label = new JLabel(getItemTextRepresentation(value));
        label.setOpaque(true);
        label.setFont(comboBox.getFont());
        label.setForeground(style.getForeground());
        label.setBackground(style.getBackground());
        label.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
        return label;
    }

    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        JLabel label = buildItemLabel(value);
        if (isSelected && index >= 0) {
            label.setBackground(style.getSelectedBackground());
        }
        return label;
    }
}
