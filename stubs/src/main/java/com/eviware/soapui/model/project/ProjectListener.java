// Stand-in for the functional-test platform's project listener (no part holds the platform).
package com.eviware.soapui.model.project;

import com.eviware.soapui.model.environment.Environment;
import com.eviware.soapui.model.testsuite.TestSuite;

public interface ProjectListener {
    void testSuiteAdded(TestSuite testSuite);

    void testSuiteRemoved(TestSuite testSuite);

    void afterLoad(Project project);

    void beforeSave(Project project);

    void environmentSwitched(Environment environment);
}
