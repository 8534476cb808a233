// Stand-in for the functional-test platform's action that saves a test case to a file, which the
// import action of a test suite reads back (no part holds the platform).
package com.eviware.soapui.impl.wsdl.actions.testcase;

import com.eviware.soapui.impl.wsdl.actions.testsuite.ExportTestSuiteAction;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

public class ExportTestCaseAction extends AbstractSoapUIAction<WsdlTestCase> {
    public ExportTestCaseAction() {
        super("Export", "Exports this TestCase to a file");
    }

    public void perform(WsdlTestCase testCase, Object param) {
        ExportTestSuiteAction.export(testCase.getConfig(), testCase.getName(), param, this);
    }
}
