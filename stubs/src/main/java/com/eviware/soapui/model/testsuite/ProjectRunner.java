// Stand-in for the functional-test platform's project runner (no part holds the platform).
package com.eviware.soapui.model.testsuite;

import com.eviware.soapui.model.project.Project;

import java.util.List;

public interface ProjectRunner extends TestRunner {
    Project getProject();

    List<TestSuiteRunner> getResults();

    @Override
    ProjectRunContext getRunContext();
}
