// Stand-in for the functional-test platform's security test of a test case (no part holds the platform).
package com.eviware.soapui.security;

import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;

public class SecurityTest {
    private final WsdlTestCase testCase;
    private final String name;

    public SecurityTest(WsdlTestCase testCase, String name) {
        this.testCase = testCase;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public WsdlTestCase getTestCase() {
        return testCase;
    }
}
