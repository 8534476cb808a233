// Stand-in for the functional-test platform's simple form: labelled text fields and check boxes,
// whose values are read and set by label (no part holds the platform).
package com.eviware.soapui.support.components;

import com.eviware.soapui.support.types.StringToStringMap;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import java.awt.GridLayout;
import java.util.LinkedHashMap;
import java.util.Map;

public class SimpleForm {
    private final JPanel panel = new JPanel(new GridLayout(0, 2, 5, 5));
    private final Map<String, JComponent> fields = new LinkedHashMap<>();

    public JTextField appendTextField(String label, String tooltip) {
        JTextField field = new JTextField(20);
        field.setToolTipText(tooltip);
        panel.add(new JLabel(label));
        panel.add(field);
        fields.put(label, field);
        return field;
    }

    public JCheckBox appendCheckBox(String label, String description, boolean selected) {
        JCheckBox checkBox = new JCheckBox(description, selected);
        panel.add(new JLabel(label));
        panel.add(checkBox);
        fields.put(label, checkBox);
        return checkBox;
    }

    public void addSpace() {
        panel.add(new JLabel());
        panel.add(new JLabel());
    }

    public String getComponentValue(String label) {
        JComponent field = fields.get(label);
        if (field instanceof JCheckBox) {
            return String.valueOf(((JCheckBox) field).isSelected());
        }
        return field == null ? null : ((JTextField) field).getText();
    }

    public void getValues(StringToStringMap values) {
        for (String label : fields.keySet()) {
            values.put(label, getComponentValue(label));
        }
    }

    public void setValues(StringToStringMap values) {
        values.forEach((label, value) -> {
            JComponent field = fields.get(label);
            if (field instanceof JCheckBox) {
                ((JCheckBox) field).setSelected(Boolean.parseBoolean(value));
            } else if (field != null) {
                ((JTextField) field).setText(value);
            }
        });
    }

    public JPanel getPanel() {
        return panel;
    }
}
