// Stand-in for the functional-test platform's holder of a project's environment selector (no part
// holds the platform): it lists the project's environments and shows the active one.
package com.eviware.soapui.model.support;

import com.eviware.soapui.impl.wsdl.WsdlProject;

import javax.swing.JComboBox;

public class EnvironmentComboBoxHolder {
    private final WsdlProject project;
    private JComboBox<String> comboBox;

    public EnvironmentComboBoxHolder(WsdlProject project, JComboBox<String> comboBox) {
        this.project = project;
        this.comboBox = comboBox;
    }

    public void updateComboBox() {
        if (comboBox == null) {
            return;
        }
        comboBox.removeAllItems();
        for (String name : project.getEnvironmentNames()) {
            comboBox.addItem(name);
        }
        comboBox.setSelectedItem(project.getActiveEnvironmentName());
    }

    public void release() {
        comboBox = null;
    }
}
