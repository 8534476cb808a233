// Stand-in for the functional-test platform's project run listener (no part holds the platform).
package com.eviware.soapui.model.testsuite;

public interface ProjectRunListener {
    void beforeRun(ProjectRunner projectRunner, ProjectRunContext runContext);

    void afterRun(ProjectRunner projectRunner, ProjectRunContext runContext);

    void beforeTestSuite(ProjectRunner projectRunner, ProjectRunContext runContext, TestSuite testSuite);

    void afterTestSuite(ProjectRunner projectRunner, ProjectRunContext runContext, TestSuiteRunner testRunner);
}
