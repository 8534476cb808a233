// Stand-in for the functional-test platform's action that moves a test case one place down in its
// test suite (no part holds the platform).
package com.eviware.soapui.impl.wsdl.actions.testcase;

import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

public class MoveTestCaseDownAction extends AbstractSoapUIAction<WsdlTestCase> {
    public MoveTestCaseDownAction() {
        super("Move Down", "Moves this TestCase down");
    }

    @Override
    public boolean applies(WsdlTestCase testCase) {
        return testCase.getTestSuite().getIndexOfTestCase(testCase) < testCase.getTestSuite().getTestCaseCount() - 1;
    }

    public void perform(WsdlTestCase testCase, Object param) {
        testCase.getTestSuite().moveTestCase(testCase.getTestSuite().getIndexOfTestCase(testCase), 1);
        UISupport.refreshNavigator();
        UISupport.select(testCase);
    }
}
