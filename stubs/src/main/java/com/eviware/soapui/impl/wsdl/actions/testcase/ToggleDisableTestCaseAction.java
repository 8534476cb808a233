// Stand-in for the functional-test platform's action that enables or disables a test case (no part
// holds the platform).
package com.eviware.soapui.impl.wsdl.actions.testcase;

import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

public class ToggleDisableTestCaseAction extends AbstractSoapUIAction<WsdlTestCase> {
    public ToggleDisableTestCaseAction() {
        super("Enable/Disable Test Case", "Enables or disables this Test Case");
    }

    public void perform(WsdlTestCase testCase, Object param) {
        testCase.setDisabled(!testCase.isDisabled());
    }
}
