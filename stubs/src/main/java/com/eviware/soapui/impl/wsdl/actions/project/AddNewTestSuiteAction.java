// Stand-in for the functional-test platform's action that adds a test suite to a project (no part holds the platform).
package com.eviware.soapui.impl.wsdl.actions.project;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

public class AddNewTestSuiteAction extends AbstractSoapUIAction<WsdlProject> {
    public AddNewTestSuiteAction() {
        super("AddNewTestSuiteAction", "New TestSuite", "Creates a new TestSuite in this project");
    }

    public void perform(WsdlProject project, Object param) {
        String name = UISupport.prompt("Specify name of TestSuite", "New TestSuite", "TestSuite " + (project.getTestSuiteCount() + 1));
        if (name != null) {
            WsdlTestSuite testSuite = project.addNewTestSuite(name);
            UISupport.refreshNavigator();
            UISupport.selectAndShow(testSuite);
        }
    }
}
