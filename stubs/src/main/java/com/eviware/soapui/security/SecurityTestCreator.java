// Stand-in for the functional-test platform's creator of security tests (no part holds the platform).
package com.eviware.soapui.security;

import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;

public interface SecurityTestCreator {
    /** A new security test of the test case, or null when the user cancels. */
    SecurityTest createSecurityTest(WsdlTestCase testCase);
}
