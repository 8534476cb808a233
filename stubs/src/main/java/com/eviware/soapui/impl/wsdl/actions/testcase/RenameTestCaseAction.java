// Stand-in for the functional-test platform's action that renames a test case (no part holds the platform).
package com.eviware.soapui.impl.wsdl.actions.testcase;

import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

public class RenameTestCaseAction extends AbstractSoapUIAction<WsdlTestCase> {
    public RenameTestCaseAction() {
        super("Rename", "Renames this TestCase");
    }

    public void perform(WsdlTestCase testCase, Object param) {
        String name = UISupport.prompt("Specify name of TestCase", getName(), testCase.getName());
        if (StringUtils.isNullOrEmpty(name) || name.equals(testCase.getName())) {
            return;
        }
        if (testCase.getTestSuite().getTestCaseByName(name) != null) {
            UISupport.showErrorMessage("Name must be unique in TestSuite");
            return;
        }
        testCase.setName(name);
        UISupport.refreshNavigator();
    }
}
