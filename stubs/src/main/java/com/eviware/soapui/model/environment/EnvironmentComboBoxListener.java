// Stand-in for the functional-test platform's listener of an environment selector: the chosen
// environment becomes the project's active one (no part holds the platform).
package com.eviware.soapui.model.environment;

import com.eviware.soapui.impl.wsdl.WsdlProject;

import javax.swing.JComboBox;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class EnvironmentComboBoxListener implements ActionListener {
    private final WsdlProject project;

    public EnvironmentComboBoxListener(WsdlProject project) {
        this.project = project;
    }

    public void actionPerformed(ActionEvent e) {
        Object selected = ((JComboBox<?>) e.getSource()).getSelectedItem();
        if (selected != null && !selected.equals(project.getActiveEnvironmentName())) {
            project.setActiveEnvironment(selected.toString());
        }
    }
}
