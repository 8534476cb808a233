// Stand-in for the functional-test platform's test suite runner (no part holds the platform).
package com.eviware.soapui.model.testsuite;

import java.util.List;

public interface TestSuiteRunner extends TestRunner {
    TestSuite getTestSuite();

    List<TestCaseRunner> getResults();

    @Override
    TestSuiteRunContext getRunContext();
}
