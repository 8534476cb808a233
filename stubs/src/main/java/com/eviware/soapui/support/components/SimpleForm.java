// Stand-in for the functional-test platform's simple form: labelled text fields (no part holds the platform).
package com.eviware.soapui.support.components;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import java.awt.GridLayout;
import java.util.LinkedHashMap;
import java.util.Map;

public class SimpleForm {
    private final JPanel panel = new JPanel(new GridLayout(0, 2, 5, 5));
    private final Map<String, JTextField> fields = new LinkedHashMap<>();

    public JTextField appendTextField(String label, String tooltip) {
        JTextField field = new JTextField(20);
        field.setToolTipText(tooltip);
        panel.add(new JLabel(label));
        panel.add(field);
        fields.put(label, field);
        return field;
    }

    public String getComponentValue(String label) {
        JTextField field = fields.get(label);
        return field == null ? null : field.getText();
    }

    public JPanel getPanel() {
        return panel;
    }
}
