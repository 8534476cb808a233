package com.welvitro.ready.security.actions;

import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.security.SecurityTest;
import com.eviware.soapui.security.SecurityTestCreator;
import com.eviware.soapui.support.UISupport;

/**
 * Creates a security test of the test case, which keeps it, after asking for its name.
 */
public class DialogSecurityTestCreator implements SecurityTestCreator {
    public SecurityTest createSecurityTest(WsdlTestCase testCase) {
        String name = UISupport.prompt("Name of the new security test", "New Security Test", "SecurityTest of " + testCase.getName());
        return name == null ? null : testCase.addNewSecurityTest(name);
    }
}
