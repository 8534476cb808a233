// Stand-in for the functional-test platform's test suite listener adapter (no part holds the platform).
package com.eviware.soapui.model.support;

import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestSuiteListener;

public class TestSuiteListenerAdapter implements TestSuiteListener {
    public void testCaseAdded(TestCase testCase) {
    }

    public void testCaseRemoved(TestCase testCase) {
    }
}
