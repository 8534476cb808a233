// Stand-in for the functional-test platform's controller of a project's environments (no part holds
// the platform): the name of the active one.
package com.eviware.soapui.environmentspec;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.environment.Environment;

public class EnvironmentSpecController {
    private final WsdlProject project;

    public EnvironmentSpecController(WsdlProject project) {
        this.project = project;
    }

    /** "Default" when the project has no active environment. */
    public String getActiveEnvironmentName() {
        Environment environment = project.getActiveEnvironment();
        return environment == null ? "Default" : environment.getName();
    }
}
