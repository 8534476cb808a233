// Stand-in for the functional-test platform's environment (no part holds the platform).
package com.eviware.soapui.model.environment;

import com.eviware.soapui.model.project.Project;

public interface Environment {
    String getName();

    Project getProject();
}
