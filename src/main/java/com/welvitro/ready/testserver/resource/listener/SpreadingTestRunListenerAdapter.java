package com.welvitro.ready.testserver.resource.listener;

import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlRunTestCaseTestStep;
import com.eviware.soapui.model.support.TestRunListenerAdapter;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.model.testsuite.TestStepResult;

/**
 * TestRunListenerAdapter that propagates itself into test cases run by Run TestCase Test Steps.
 */
public class SpreadingTestRunListenerAdapter extends TestRunListenerAdapter {
    /**
     * Provide deep TestRunListener propagation for Run TestCase Test Step.
     */
    @Override
    public void beforeStep(TestCaseRunner testRunner, TestCaseRunContext runContext, TestStep testStep) {
        if (testStep instanceof WsdlRunTestCaseTestStep) {
            WsdlRunTestCaseTestStep wsdlRunTestCaseTestStep = ((WsdlRunTestCaseTestStep) testStep);
            // Added to both the step and its target test case. Nested Run TestCase steps trigger
            // this again, spreading the listener down every level.
            wsdlRunTestCaseTestStep.addTestRunListener(this);

            WsdlTestCase targetTestCase = wsdlRunTestCaseTestStep.getTargetTestCase();
            targetTestCase.addTestRunListener(this);
        }
    }

    /**
     * Remove this listener from the Run TestCase step and the target test case it was propagated to.
     */
    @Override
    public void afterStep(TestCaseRunner testRunner, TestCaseRunContext runContext, TestStepResult result) {
        // afterStep receives no step, so the step is read from the run context.
        TestStep testStep = runContext.getCurrentStep();
        if (testStep instanceof WsdlRunTestCaseTestStep) {
            WsdlRunTestCaseTestStep wsdlRunTestCaseTestStep = ((WsdlRunTestCaseTestStep) testStep);
            wsdlRunTestCaseTestStep.removeTestRunListener(this);
            WsdlTestCase targetTestCase = wsdlRunTestCaseTestStep.getTargetTestCase();
            // Removed after each run, so the target test case keeps the listener only while it is
            // run from here.
            targetTestCase.removeTestRunListener(this);
        }
    }
}
