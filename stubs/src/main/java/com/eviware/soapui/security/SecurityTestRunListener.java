// Stand-in for the functional-test platform's security test run listener (no part holds the platform).
package com.eviware.soapui.security;

import com.eviware.soapui.model.testsuite.TestCaseRunner;

public interface SecurityTestRunListener {
    void beforeRun(TestCaseRunner testRunner, SecurityTestRunContext runContext);

    void afterRun(TestCaseRunner testRunner, SecurityTestRunContext runContext);
}
