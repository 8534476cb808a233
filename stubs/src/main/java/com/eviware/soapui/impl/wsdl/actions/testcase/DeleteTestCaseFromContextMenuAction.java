// Stand-in for the functional-test platform's popup action that removes a test case from its test
// suite (no part holds the platform).
package com.eviware.soapui.impl.wsdl.actions.testcase;

import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

public class DeleteTestCaseFromContextMenuAction extends AbstractSoapUIAction<WsdlTestCase> {
    public DeleteTestCaseFromContextMenuAction() {
        super("Delete", "Deletes this TestCase");
    }

    public void perform(WsdlTestCase testCase, Object param) {
        if (UISupport.confirm("Delete TestCase [" + testCase.getName() + "] from TestSuite?", "Delete TestCase")) {
            testCase.getTestSuite().removeTestCase(testCase);
            UISupport.refreshNavigator();
        }
    }
}
