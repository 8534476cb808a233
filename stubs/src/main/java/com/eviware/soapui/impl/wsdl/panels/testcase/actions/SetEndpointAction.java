// Stand-in for the functional-test platform's action that sets the endpoint of every HTTP request
// step of a test case (no part holds the platform).
package com.eviware.soapui.impl.wsdl.panels.testcase.actions;

import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.AbstractHttpTestRequestStep;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.support.UISupport;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class SetEndpointAction extends AbstractAction {
    private final WsdlTestCase testCase;

    public SetEndpointAction(WsdlTestCase testCase) {
        this.testCase = testCase;
        putValue(SMALL_ICON, UISupport.createImageIcon("/set_endpoint.png"));
        putValue(SHORT_DESCRIPTION, "Sets the endpoint for all requests in this testcase");
    }

    public void actionPerformed(ActionEvent e) {
        String endpoint = UISupport.prompt("Set endpoint for all requests", "Set Endpoint", "");
        if (endpoint == null) {
            return;
        }
        for (TestStep testStep : testCase.getTestStepList()) {
            if (testStep instanceof AbstractHttpTestRequestStep) {
                ((AbstractHttpTestRequestStep) testStep).getHttpRequest().setEndpoint(endpoint);
            }
        }
    }
}
