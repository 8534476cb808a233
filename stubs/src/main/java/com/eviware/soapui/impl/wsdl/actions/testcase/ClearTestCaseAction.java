// Stand-in for the functional-test platform's action that removes every step of a test case (no
// part holds the platform).
package com.eviware.soapui.impl.wsdl.actions.testcase;

import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

public class ClearTestCaseAction extends AbstractSoapUIAction<WsdlTestCase> {
    public ClearTestCaseAction() {
        super("Clear", "Removes all TestSteps from this TestCase");
    }

    @Override
    public boolean applies(WsdlTestCase testCase) {
        return testCase.getTestStepCount() > 0;
    }

    public void perform(WsdlTestCase testCase, Object param) {
        if (UISupport.confirm("Remove all TestSteps from TestCase [" + testCase.getName() + "]?", "Clear TestCase")) {
            while (testCase.getTestStepCount() > 0) {
                testCase.removeTestStep(testCase.getTestStepAt(testCase.getTestStepCount() - 1));
            }
        }
    }
}
