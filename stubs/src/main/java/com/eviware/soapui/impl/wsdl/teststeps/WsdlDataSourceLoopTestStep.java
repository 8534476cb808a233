// Stand-in for the functional-test platform's data-source loop step: while its data-source step has
// rows left, goes back to it, and from it on to the target step when one is set (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestStepResult;

public class WsdlDataSourceLoopTestStep extends WsdlTestStep {
    public WsdlDataSourceLoopTestStep(WsdlTestCase testCase, TestStepConfig config) {
        super(testCase, config, "/datasource_loop.png");
    }

    public String getDataSourceStep() {
        return getConfig().getConfigElement().getAttribute("dataSourceStep");
    }

    public void setDataSourceStep(String name) {
        getConfig().getConfigElement().setAttribute("dataSourceStep", name);
    }

    public String getTargetStep() {
        return getConfig().getConfigElement().getAttribute("targetStep");
    }

    public void setTargetStep(String name) {
        getConfig().getConfigElement().setAttribute("targetStep", name);
    }

    public TestStepResult run(TestCaseRunner testRunner, TestCaseRunContext testRunContext) {
        WsdlTestStepResult result = new WsdlTestStepResult(this);
        result.startTimer();
        WsdlTestStep source = getTestCase().getTestStepByName(getDataSourceStep());
        if (!(source instanceof WsdlDataSourceTestStep)) {
            result.setStatus(TestStepResult.TestStepStatus.FAILED);
            result.addMessage("Missing data source step " + getDataSourceStep());
        } else {
            result.setStatus(TestStepResult.TestStepStatus.OK);
            if (((WsdlDataSourceTestStep) source).hasNext()) {
                testRunner.gotoStepByName(getDataSourceStep());
                if (!getTargetStep().isEmpty()) {
                    testRunContext.setProperty(source.getId() + WsdlDataSourceTestStep.GOTO_TARGET, getTargetStep());
                }
                result.addMessage("Looping to " + getDataSourceStep());
            }
        }
        result.stopTimer();
        return result;
    }
}
