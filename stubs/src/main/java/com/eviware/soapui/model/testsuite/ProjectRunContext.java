// Stand-in for the functional-test platform's project run context (no part holds the platform).
package com.eviware.soapui.model.testsuite;

import com.eviware.soapui.model.project.Project;

public interface ProjectRunContext extends TestRunContext {
    Project getProject();
}
