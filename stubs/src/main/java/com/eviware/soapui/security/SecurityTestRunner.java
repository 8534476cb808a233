// Stand-in for the functional-test platform's security test runner (no part holds the platform).
package com.eviware.soapui.security;

import com.eviware.soapui.model.testsuite.TestCaseRunner;

public interface SecurityTestRunner extends TestCaseRunner {
    SecurityTest getSecurityTest();
}
