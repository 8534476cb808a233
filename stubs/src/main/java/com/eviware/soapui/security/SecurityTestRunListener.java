// Stand-in for the functional-test platform's security test run listener (no part holds the platform).
package com.eviware.soapui.security;

public interface SecurityTestRunListener {
    void beforeRun(SecurityTestRunner runner, SecurityTestRunContext context);

    void afterRun(SecurityTestRunner runner, SecurityTestRunContext context);
}
