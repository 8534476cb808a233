// Stand-in for the functional-test platform's project listener that keeps an environment selector,
// or a control that only works without environments, up to date when the project is loaded again
// (no part holds the platform).
package com.eviware.soapui.model.environment;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.support.EnvironmentComboBoxHolder;
import com.eviware.soapui.model.support.ProjectListenerAdapter;

import javax.swing.JComponent;

public class EnvironmentChangeListener extends ProjectListenerAdapter {
    private final Runnable update;

    public EnvironmentChangeListener(WsdlProject project, EnvironmentComboBoxHolder comboBoxHolder) {
        this.update = comboBoxHolder::updateComboBox;
    }

    /** The component is enabled only while the project is not in environment mode. */
    public EnvironmentChangeListener(WsdlProject project, JComponent component) {
        this.update = () -> component.setEnabled(!project.isEnvironmentMode());
    }

    @Override
    public void afterLoad(Project project) {
        update.run();
    }
}
