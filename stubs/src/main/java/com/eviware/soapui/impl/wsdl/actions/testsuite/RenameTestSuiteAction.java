// Stand-in for the functional-test platform's action that renames a test suite (no part holds the platform).
package com.eviware.soapui.impl.wsdl.actions.testsuite;

import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

public class RenameTestSuiteAction extends AbstractSoapUIAction<WsdlTestSuite> {
    public RenameTestSuiteAction() {
        super("Rename", "Renames this TestSuite");
    }

    public void perform(WsdlTestSuite testSuite, Object param) {
        String name = UISupport.prompt("Specify name of TestSuite", getName(), testSuite.getName());
        if (StringUtils.isNullOrEmpty(name) || name.equals(testSuite.getName())) {
            return;
        }
        if (testSuite.getProject().getTestSuiteByName(name) != null) {
            UISupport.showErrorMessage("Name must be unique in project");
            return;
        }
        testSuite.setName(name);
        UISupport.refreshNavigator();
    }
}
