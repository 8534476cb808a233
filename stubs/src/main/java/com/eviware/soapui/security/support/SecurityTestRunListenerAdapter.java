// Stand-in for the functional-test platform's security test run listener adapter (no part holds the platform).
package com.eviware.soapui.security.support;

import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.security.SecurityTestRunContext;
import com.eviware.soapui.security.SecurityTestRunListener;

public class SecurityTestRunListenerAdapter implements SecurityTestRunListener {
    public void beforeRun(TestCaseRunner testRunner, SecurityTestRunContext runContext) {
    }

    public void afterRun(TestCaseRunner testRunner, SecurityTestRunContext runContext) {
    }
}
