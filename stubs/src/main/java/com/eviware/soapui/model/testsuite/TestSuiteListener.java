// Stand-in for the functional-test platform's test suite listener (no part holds the platform).
package com.eviware.soapui.model.testsuite;

public interface TestSuiteListener {
    void testCaseAdded(TestCase testCase);

    void testCaseRemoved(TestCase testCase);
}
