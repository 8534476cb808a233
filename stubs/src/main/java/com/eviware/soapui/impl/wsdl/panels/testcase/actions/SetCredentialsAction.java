// Stand-in for the functional-test platform's action that sets the credentials of every HTTP request
// step of a test case (no part holds the platform): a Basic Authorization header.
package com.eviware.soapui.impl.wsdl.panels.testcase.actions;

import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.AbstractHttpTestRequestStep;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.support.UISupport;

import java.awt.event.ActionEvent;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.swing.AbstractAction;

public class SetCredentialsAction extends AbstractAction {
    private final WsdlTestCase testCase;

    public SetCredentialsAction(WsdlTestCase testCase) {
        this.testCase = testCase;
        putValue(SMALL_ICON, UISupport.createImageIcon("/set_credentials.png"));
        putValue(SHORT_DESCRIPTION, "Sets the credentials for all requests in this testcase");
    }

    public void actionPerformed(ActionEvent e) {
        String username = UISupport.prompt("Username for all requests", "Set Credentials", "");
        String password = username == null ? null : UISupport.prompt("Password for all requests", "Set Credentials", "");
        if (password == null) {
            return;
        }
        String authorization = "Basic " + Base64.getEncoder().encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
        for (TestStep testStep : testCase.getTestStepList()) {
            if (testStep instanceof AbstractHttpTestRequestStep) {
                ((AbstractHttpTestRequestStep) testStep).getHttpRequest().setRequestHeader("Authorization", authorization);
            }
        }
    }
}
