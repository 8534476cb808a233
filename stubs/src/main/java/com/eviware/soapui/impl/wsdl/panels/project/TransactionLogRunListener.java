// Stand-in for the functional-test platform's listener that writes a suite's test case runs to the
// transaction log (no part holds the platform): each step result and the end of each test case are
// posted on the event bus.
package com.eviware.soapui.impl.wsdl.panels.project;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.support.TestSuiteRunListenerAdapter;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.model.testsuite.TestSuiteRunContext;
import com.eviware.soapui.model.testsuite.TestSuiteRunner;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.ready.history.TestRunStoppedMessage;
import com.welvitro.ready.history.TestRunTestStepResultMessage;

public class TransactionLogRunListener extends TestSuiteRunListenerAdapter {
    private final WsdlProject project;
    private final ReadyApiEventBus eventBus;
    private final boolean parallel;

    public TransactionLogRunListener(WsdlProject project, ReadyApiEventBus eventBus, boolean parallel) {
        this.project = project;
        this.eventBus = eventBus;
        this.parallel = parallel;
    }

    @Override
    public void afterTestCase(TestSuiteRunner testRunner, TestSuiteRunContext runContext, TestCaseRunner testCaseRunner) {
        int index = 1;
        for (TestStepResult result : testCaseRunner.getResults()) {
            eventBus.post(new TestRunTestStepResultMessage(result, project, index++));
        }
        eventBus.post(new TestRunStoppedMessage("TestCase [" + testCaseRunner.getTestCase().getName() + "] finished with status ["
                + testCaseRunner.getStatus() + "]" + (parallel ? " (parallel run)" : ""), project));
    }
}
