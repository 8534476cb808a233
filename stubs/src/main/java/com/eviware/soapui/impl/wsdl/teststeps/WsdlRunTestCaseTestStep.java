// Stand-in for the functional-test platform's step that runs another test case and passes when it
// passes (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCaseRunner;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestRunListener;
import com.eviware.soapui.model.testsuite.TestRunner;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.support.types.StringToObjectMap;

public class WsdlRunTestCaseTestStep extends WsdlTestStep {
    public WsdlRunTestCaseTestStep(WsdlTestCase testCase, TestStepConfig config) {
        super(testCase, config, "/run_testcase.png");
    }

    /** The case named by the "targetTestCase" attribute ("suite/case", or a case of this suite). */
    public WsdlTestCase getTargetTestCase() {
        String target = getConfig().getConfigElement().getAttribute("targetTestCase");
        int separator = target.indexOf('/');
        WsdlTestSuite suite = separator < 0 ? getTestCase().getTestSuite() : getProject().getTestSuiteByName(target.substring(0, separator));
        return suite == null ? null : suite.getTestCaseByName(target.substring(separator + 1));
    }

    public void addTestRunListener(TestRunListener listener) {
        WsdlTestCase target = getTargetTestCase();
        if (target != null) {
            target.addTestRunListener(listener);
        }
    }

    public void removeTestRunListener(TestRunListener listener) {
        WsdlTestCase target = getTargetTestCase();
        if (target != null) {
            target.removeTestRunListener(listener);
        }
    }

    public TestStepResult run(TestCaseRunner testRunner, TestCaseRunContext testRunContext) {
        WsdlTestStepResult result = new WsdlTestStepResult(this);
        result.startTimer();
        WsdlTestCase target = getTargetTestCase();
        if (target == null || target == getTestCase()) {
            result.setStatus(TestStepResult.TestStepStatus.FAILED);
            result.addMessage("Missing or recursive target test case");
        } else {
            StringToObjectMap properties = new StringToObjectMap();
            for (String name : testRunContext.getPropertyNames()) {
                properties.put(name, testRunContext.getProperty(name));
            }
            WsdlTestCaseRunner runner = new WsdlTestCaseRunner(target, properties);
            runner.start(false);
            result.setStatus(runner.getStatus() == TestRunner.Status.FINISHED ? TestStepResult.TestStepStatus.OK
                    : TestStepResult.TestStepStatus.FAILED);
            result.addMessage("Test case " + target.getName() + " " + runner.getStatus()
                    + (runner.getReason() == null ? "" : ": " + runner.getReason()));
        }
        result.stopTimer();
        return result;
    }
}
