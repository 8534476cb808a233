// Stand-in for the functional-test platform's test suite run listener (no part holds the platform).
package com.eviware.soapui.model.testsuite;

public interface TestSuiteRunListener {
    void beforeRun(TestSuiteRunner testRunner, TestSuiteRunContext runContext);

    void afterRun(TestSuiteRunner testRunner, TestSuiteRunContext runContext);

    void beforeTestCase(TestSuiteRunner testRunner, TestSuiteRunContext runContext, TestCase testCase);

    void afterTestCase(TestSuiteRunner testRunner, TestSuiteRunContext runContext, TestCaseRunner testCaseRunner);
}
