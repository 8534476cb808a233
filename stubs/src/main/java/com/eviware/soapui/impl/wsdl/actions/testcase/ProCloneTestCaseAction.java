// Stand-in for the functional-test platform's action that copies a test case, its steps and
// properties, into its test suite (no part holds the platform).
package com.eviware.soapui.impl.wsdl.actions.testcase;

import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

public class ProCloneTestCaseAction extends AbstractSoapUIAction<WsdlTestCase> {
    public ProCloneTestCaseAction() {
        super("Clone TestCase", "Clones this TestCase");
    }

    public void perform(WsdlTestCase testCase, Object param) {
        String name = UISupport.prompt("Specify name of cloned TestCase", getName(), "Copy of " + testCase.getName());
        if (name == null) {
            return;
        }
        WsdlTestSuite testSuite = testCase.getTestSuite();
        WsdlTestCase clone = testSuite.importTestCase(testCase, name, testSuite.getIndexOfTestCase(testCase) + 1, true, true, true);
        UISupport.refreshNavigator();
        UISupport.select(clone);
    }
}
