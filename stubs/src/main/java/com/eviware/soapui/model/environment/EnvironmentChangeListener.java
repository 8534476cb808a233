// Stand-in for the functional-test platform's project listener that keeps an environment selector
// up to date when the project is loaded again (no part holds the platform).
package com.eviware.soapui.model.environment;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.support.EnvironmentComboBoxHolder;
import com.eviware.soapui.model.support.ProjectListenerAdapter;

public class EnvironmentChangeListener extends ProjectListenerAdapter {
    private final EnvironmentComboBoxHolder comboBoxHolder;

    public EnvironmentChangeListener(WsdlProject project, EnvironmentComboBoxHolder comboBoxHolder) {
        this.comboBoxHolder = comboBoxHolder;
    }

    @Override
    public void afterLoad(Project project) {
        comboBoxHolder.updateComboBox();
    }
}
