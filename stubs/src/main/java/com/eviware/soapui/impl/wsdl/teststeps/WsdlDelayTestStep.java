// Stand-in for the functional-test platform's delay step: waits the milliseconds of its <delay>
// (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.propertyexpansion.PropertyExpander;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestStepResult;
import org.w3c.dom.NodeList;

public class WsdlDelayTestStep extends WsdlTestStep {
    public static final int DEFAULT_DELAY = 1000;

    public WsdlDelayTestStep(WsdlTestCase testCase, TestStepConfig config) {
        super(testCase, config, "/wait.png");
    }

    public String getDelayString() {
        NodeList nodes = getConfig().getConfigElement().getElementsByTagName("delay");
        return nodes.getLength() == 0 ? String.valueOf(DEFAULT_DELAY) : nodes.item(0).getTextContent().trim();
    }

    public TestStepResult run(TestCaseRunner testRunner, TestCaseRunContext testRunContext) {
        WsdlTestStepResult result = new WsdlTestStepResult(this);
        result.startTimer();
        try {
            long delay = Long.parseLong(PropertyExpander.expandProperties(testRunContext, getDelayString()).trim());
            long end = System.currentTimeMillis() + delay;
            while (System.currentTimeMillis() < end && testRunner.isRunning()) {
                Thread.sleep(Math.min(100, Math.max(1, end - System.currentTimeMillis())));
            }
            result.setStatus(testRunner.isRunning() ? TestStepResult.TestStepStatus.OK : TestStepResult.TestStepStatus.CANCELED);
        } catch (NumberFormatException e) {
            result.setError(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            result.setStatus(TestStepResult.TestStepStatus.CANCELED);
        }
        result.stopTimer();
        return result;
    }
}
