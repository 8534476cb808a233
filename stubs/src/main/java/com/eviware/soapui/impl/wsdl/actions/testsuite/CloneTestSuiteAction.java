// Stand-in for the functional-test platform's action that copies a test suite within its project
// (no part holds the platform).
package com.eviware.soapui.impl.wsdl.actions.testsuite;

import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

public class CloneTestSuiteAction extends AbstractSoapUIAction<WsdlTestSuite> {
    public CloneTestSuiteAction() {
        super("Clone TestSuite", "Clones this TestSuite");
    }

    public void perform(WsdlTestSuite testSuite, Object param) {
        String name = UISupport.prompt("Specify name of cloned TestSuite", getName(), "Copy of " + testSuite.getName());
        if (name == null) {
            return;
        }
        WsdlTestSuite clone = testSuite.getProject().cloneTestSuite(testSuite, name);
        UISupport.refreshNavigator();
        UISupport.select(clone);
    }
}
