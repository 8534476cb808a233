// Stand-in for the functional-test platform's popup action that adds a test case to a test suite
// (no part holds the platform).
package com.eviware.soapui.impl.wsdl.actions.testsuite;

import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

public class AddNewTestCaseFromContextMenuAction extends AbstractSoapUIAction<WsdlTestSuite> {
    private final AddNewTestCaseAction addNewTestCaseAction = new AddNewTestCaseAction();

    public AddNewTestCaseFromContextMenuAction() {
        super("New TestCase", "Creates a new TestCase in this test suite");
    }

    public void perform(WsdlTestSuite testSuite, Object param) {
        addNewTestCaseAction.perform(testSuite, param);
        UISupport.refreshNavigator();
    }
}
