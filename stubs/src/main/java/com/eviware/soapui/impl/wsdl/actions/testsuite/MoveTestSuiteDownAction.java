// Stand-in for the functional-test platform's action that moves a test suite one place down in its
// project (no part holds the platform).
package com.eviware.soapui.impl.wsdl.actions.testsuite;

import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

public class MoveTestSuiteDownAction extends AbstractSoapUIAction<WsdlTestSuite> {
    public MoveTestSuiteDownAction() {
        super("Move Down", "Moves this TestSuite down");
    }

    @Override
    public boolean applies(WsdlTestSuite testSuite) {
        return testSuite.getProject().getIndexOfTestSuite(testSuite) < testSuite.getProject().getTestSuiteCount() - 1;
    }

    public void perform(WsdlTestSuite testSuite, Object param) {
        testSuite.getProject().moveTestSuite(testSuite.getProject().getIndexOfTestSuite(testSuite), 1);
        UISupport.refreshNavigator();
        UISupport.select(testSuite);
    }
}
