// Stand-in for the functional-test platform's action that adds a test case to a test suite (no part holds the platform).
package com.eviware.soapui.impl.wsdl.actions.testsuite;

import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

public class AddNewTestCaseAction extends AbstractSoapUIAction<WsdlTestSuite> {
    public AddNewTestCaseAction() {
        super("AddNewTestCaseAction", "New TestCase", "Creates a new TestCase in this test suite");
    }

    public void perform(WsdlTestSuite testSuite, Object param) {
        String name = UISupport.prompt("Specify name of TestCase", "New TestCase", "TestCase " + (testSuite.getTestCaseCount() + 1));
        if (name != null) {
            UISupport.selectAndShow(testSuite.addNewTestCase(name));
        }
    }
}
