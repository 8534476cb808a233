// Stand-in for the functional-test platform's security test run context (no part holds the platform).
package com.eviware.soapui.security;

import com.eviware.soapui.impl.wsdl.testcase.WsdlTestRunContext;
import com.eviware.soapui.support.types.StringToObjectMap;

public class SecurityTestRunContext extends WsdlTestRunContext {
    public SecurityTestRunContext(SecurityTest securityTest, StringToObjectMap properties) {
        super(securityTest.getTestCase(), properties);
    }
}
