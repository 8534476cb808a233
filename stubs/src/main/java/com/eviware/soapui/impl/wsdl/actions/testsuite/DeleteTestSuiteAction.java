// Stand-in for the functional-test platform's action that removes a test suite from its project
// (no part holds the platform).
package com.eviware.soapui.impl.wsdl.actions.testsuite;

import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

public class DeleteTestSuiteAction extends AbstractSoapUIAction<WsdlTestSuite> {
    public DeleteTestSuiteAction() {
        super("Delete", "Deletes this TestSuite");
    }

    public void perform(WsdlTestSuite testSuite, Object param) {
        if (UISupport.confirm("Delete TestSuite [" + testSuite.getName() + "] from Project?", "Delete TestSuite")) {
            testSuite.getProject().removeTestSuite(testSuite);
            UISupport.refreshNavigator();
        }
    }
}
