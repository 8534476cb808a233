// Stand-in for the functional-test platform's test monitor listener (no part holds the platform).
package com.eviware.soapui.monitor;

import com.eviware.soapui.model.testsuite.LoadTestRunner;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.security.SecurityTestRunner;

public interface TestMonitorListener {
    void testCaseStarted(TestCaseRunner runner);

    void testCaseFinished(TestCaseRunner runner);

    void loadTestStarted(LoadTestRunner runner);

    void loadTestFinished(LoadTestRunner runner);

    void securityTestStarted(SecurityTestRunner runner);

    void securityTestFinished(SecurityTestRunner runner);
}
