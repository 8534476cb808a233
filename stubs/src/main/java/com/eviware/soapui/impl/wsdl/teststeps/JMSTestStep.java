// Stand-in for the functional-test platform's JMS step: sends the request of its wrapped request step
// over JMS. No JMS server stands behind this stand-in, so a run fails and says so.
package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestStepResult;

public class JMSTestStep extends WsdlTestStep {
    public JMSTestStep(WsdlTestCase testCase, TestStepConfig config) {
        super(testCase, config, "/jms.png");
    }

    /** The request step whose request this step sends (named by the "requestStep" attribute). */
    public WsdlTestStep getRequestStep() {
        return getTestCase().getTestStepByName(getConfig().getConfigElement().getAttribute("requestStep"));
    }

    public TestStepResult run(TestCaseRunner testRunner, TestCaseRunContext testRunContext) {
        WsdlTestStepResult result = new WsdlTestStepResult(this);
        result.setStatus(TestStepResult.TestStepStatus.FAILED);
        result.addMessage("No JMS server is available to this program");
        return result;
    }
}
