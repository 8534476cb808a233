package com.welvitro.ready.functional;

import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.security.SecurityTest;
import com.eviware.soapui.security.SecurityTestCreator;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.google.inject.Inject;

/**
 * Creates a security test of the test case and opens it (the test case's popup and editor).
 */
public class AddNewSecurityTestAction extends AbstractSoapUIAction<WsdlTestCase> {
    private final SecurityTestCreator securityTestCreator;

    @Inject
    public AddNewSecurityTestAction(SecurityTestCreator securityTestCreator) {
        super("Add Security Test", "Creates a new security test of this test case");
        this.securityTestCreator = securityTestCreator;
    }

    public void perform(WsdlTestCase testCase, Object param) {
        SecurityTest securityTest = securityTestCreator.createSecurityTest(testCase);
        if (securityTest != null) {
            UISupport.refreshNavigator();
            UISupport.showDesktopPanel(securityTest);
        }
    }
}
