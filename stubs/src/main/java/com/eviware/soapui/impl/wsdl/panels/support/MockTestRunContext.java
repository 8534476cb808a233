// Stand-in for the functional-test platform's run context of a script tried outside a run (no part
// holds the platform): the context of the given runner, at the given step.
package com.eviware.soapui.impl.wsdl.panels.support;

import com.eviware.soapui.impl.wsdl.testcase.WsdlTestRunContext;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.support.types.StringToObjectMap;

public class MockTestRunContext extends WsdlTestRunContext {
    private final MockTestRunner runner;

    public MockTestRunContext(MockTestRunner runner, WsdlTestStep testStep) {
        super(runner.getTestCase(), new StringToObjectMap());
        this.runner = runner;
        setCurrentStep(testStep == null ? -1 : runner.getTestCase().getIndexOfTestStep(testStep));
    }

    @Override
    public TestCaseRunner getTestRunner() {
        return runner;
    }
}
