// Stand-in for the functional-test platform's action that enables or disables a test suite (no
// part holds the platform); its labels are in messages.properties beside it.
package com.eviware.soapui.impl.wsdl.actions.testsuite;

import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

public class ToggleDisableTestSuiteAction extends AbstractSoapUIAction<WsdlTestSuite> {
    private static final MessageSupport messages = MessageSupport.getMessages(ToggleDisableTestSuiteAction.class);

    public ToggleDisableTestSuiteAction() {
        super(messages.get("EnableDisable.TestSuiteAction.Name"), messages.get("EnableDisable.TestSuiteAction.Description"));
    }

    public void perform(WsdlTestSuite testSuite, Object param) {
        testSuite.setDisabled(!testSuite.isDisabled());
    }
}
