// Stand-in for the functional-test platform's Swing form (no part holds the platform): labelled text
// fields in rows, read and set by name; file and folder fields have a button that opens a chooser.
package com.eviware.x.impl.swing;

import com.eviware.x.form.XForm;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SwingXFormImpl implements XForm {
    private final String name;
    private final JPanel panel = new JPanel(new GridBagLayout());
    private final Map<String, JTextField> fields = new LinkedHashMap<>();

    public SwingXFormImpl(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public JTextField addTextField(String label, String description, FieldType type) {
        JTextField field = new JTextField(30);
        field.setToolTipText(description);
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridy = fields.size();
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(label), constraints);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1;
        panel.add(field, constraints);
        if (type == FieldType.FILE || type == FieldType.FOLDER || type == FieldType.PROJECT_FILE || type == FieldType.PROJECT_FOLDER) {
            JButton browse = new JButton("Browse...");
            boolean folders = type == FieldType.FOLDER || type == FieldType.PROJECT_FOLDER;
            browse.addActionListener(e -> {
                JFileChooser chooser = new JFileChooser(field.getText());
                chooser.setFileSelectionMode(folders ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
                if (chooser.showOpenDialog(panel) == JFileChooser.APPROVE_OPTION) {
                    field.setText(chooser.getSelectedFile().getAbsolutePath());
                }
            });
            constraints.fill = GridBagConstraints.NONE;
            constraints.weightx = 0;
            panel.add(browse, constraints);
        }
        fields.put(label, field);
        return field;
    }

    public String getComponentValue(String label) {
        JTextField field = fields.get(label);
        return field == null ? null : field.getText();
    }

    public void setComponentValue(String label, String value) {
        JTextField field = fields.get(label);
        if (field != null) {
            field.setText(value);
        }
    }

    public JPanel getPanel() {
        return panel;
    }
}
