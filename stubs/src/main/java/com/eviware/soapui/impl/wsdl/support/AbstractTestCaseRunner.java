// Stand-in for the functional-test platform's test case runner: runs each enabled step of the case
// in order and keeps each step's result (no part holds the platform).
package com.eviware.soapui.impl.wsdl.support;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestRunContext;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStepResult;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestRunListener;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.model.testsuite.TestStepResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbstractTestCaseRunner extends AbstractTestRunner<WsdlTestCase, WsdlTestRunContext> implements TestCaseRunner {
    private final List<TestStepResult> results = Collections.synchronizedList(new ArrayList<>());
    private volatile int gotoStepIndex = -1;

    protected AbstractTestCaseRunner(WsdlTestCase testCase, WsdlTestRunContext runContext) {
        super(testCase, runContext);
    }

    public WsdlTestCase getTestCase() {
        return getTestRunnable();
    }

    public List<TestStepResult> getResults() {
        synchronized (results) {
            return new ArrayList<>(results);
        }
    }

    public int getResultCount() {
        return results.size();
    }

    public void gotoStep(int index) {
        gotoStepIndex = index;
    }

    public void gotoStepByName(String stepName) {
        int index = getTestCase().getTestStepIndexByName(stepName);
        if (index < 0) {
            throw new IllegalArgumentException("No step named " + stepName);
        }
        gotoStep(index);
    }

    @Override
    protected void internalRun(WsdlTestRunContext context) throws Exception {
        WsdlTestCase testCase = getTestCase();
        TestRunListener[] listeners = testCase.getTestRunListeners();
        SoapUI.getTestMonitor().testCaseStarted(this);
        for (TestRunListener listener : listeners) {
            listener.beforeRun(this, context);
        }
        boolean stepFailed = false;
        try {
            testCase.runSetupScript(context, this);
            for (int index = 0; index < testCase.getTestStepCount() && isRunning(); index++) {
                TestStep testStep = testCase.getTestStepAt(index);
                if (testStep.isDisabled()) {
                    continue;
                }
                context.setCurrentStep(index);
                for (TestRunListener listener : listeners) {
                    listener.beforeStep(this, context, testStep);
                }
                TestStepResult result = runStep(testStep, context);
                results.add(result);
                for (TestRunListener listener : listeners) {
                    listener.afterStep(this, context, result);
                }
                if (result.getStatus() == TestStepResult.TestStepStatus.FAILED) {
                    stepFailed = true;
                    if (testCase.getFailOnError()) {
                        fail("Cancelling due to failed test step");
                        break;
                    }
                }
                if (gotoStepIndex >= 0) {
                    index = gotoStepIndex - 1;
                    gotoStepIndex = -1;
                }
            }
            if (stepFailed && isRunning()) {
                fail("Failing due to failed test step");
            }
            // The listeners' afterRun sees how the run ended.
            if (isRunning()) {
                setStatus(Status.FINISHED);
            }
        } finally {
            testCase.runTearDownScript(context, this);
            for (TestRunListener listener : listeners) {
                listener.afterRun(this, context);
            }
            SoapUI.getTestMonitor().testCaseFinished(this);
        }
    }

    private TestStepResult runStep(TestStep testStep, WsdlTestRunContext context) {
        try {
            testStep.prepare(this, context);
            TestStepResult result = testStep.run(this, context);
            testStep.finish(this, context);
            return result;
        } catch (Exception e) {
            WsdlTestStepResult result = new WsdlTestStepResult(testStep);
            result.setError(e);
            return result;
        }
    }
}
