// Stand-in for the functional-test platform's test monitor listener adapter (no part holds the platform).
package com.eviware.soapui.monitor.support;

import com.eviware.soapui.model.testsuite.LoadTestRunner;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.monitor.TestMonitorListener;
import com.eviware.soapui.security.SecurityTestRunner;

public class TestMonitorListenerAdapter implements TestMonitorListener {
    public void testCaseStarted(TestCaseRunner runner) {
    }

    public void testCaseFinished(TestCaseRunner runner) {
    }

    public void loadTestStarted(LoadTestRunner runner) {
    }

    public void loadTestFinished(LoadTestRunner runner) {
    }

    public void securityTestStarted(SecurityTestRunner runner) {
    }

    public void securityTestFinished(SecurityTestRunner runner) {
    }
}
