// Stand-in for the functional-test platform's test case run context (no part holds the platform).
package com.eviware.soapui.impl.wsdl.testcase;

import com.eviware.soapui.impl.wsdl.support.AbstractRunContext;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.support.types.StringToObjectMap;

public class WsdlTestRunContext extends AbstractRunContext implements TestCaseRunContext {
    private final WsdlTestCase testCase;
    private int currentStepIndex = -1;

    public WsdlTestRunContext(WsdlTestCase testCase, StringToObjectMap properties) {
        super(testCase, properties);
        this.testCase = testCase;
    }

    public WsdlTestCase getTestCase() {
        return testCase;
    }

    @Override
    public ModelItem getModelItem() {
        TestStep step = getCurrentStep();
        return step != null ? step : testCase;
    }

    public TestStep getCurrentStep() {
        return currentStepIndex < 0 || currentStepIndex >= testCase.getTestStepCount() ? null : testCase.getTestStepAt(currentStepIndex);
    }

    public int getCurrentStepIndex() {
        return currentStepIndex;
    }

    public void setCurrentStep(int index) {
        currentStepIndex = index;
    }

    @Override
    public TestCaseRunner getTestRunner() {
        return (TestCaseRunner) super.getTestRunner();
    }
}
