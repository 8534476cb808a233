// Stand-in for the functional-test platform's bus message that a test case run finished.
package com.eviware.soapui.model.notification;

import com.eviware.soapui.impl.wsdl.support.AbstractTestCaseRunner;

public class TestCaseResultMessage {
    private final AbstractTestCaseRunner runner;

    public TestCaseResultMessage(AbstractTestCaseRunner runner) {
        this.runner = runner;
    }

    public AbstractTestCaseRunner getRunner() {
        return runner;
    }
}
