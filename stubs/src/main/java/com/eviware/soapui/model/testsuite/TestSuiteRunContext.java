// Stand-in for the functional-test platform's test suite run context (no part holds the platform).
package com.eviware.soapui.model.testsuite;

public interface TestSuiteRunContext extends TestRunContext {
    TestSuite getTestSuite();
}
