package com.welvitro.ready.history;

import com.eviware.soapui.model.testsuite.TestCase;
import com.welvitro.ready.core.event.ReadyApiMessage;

/**
 * Posted after a test case run that ended well, so that views of its steps' neighbours refresh.
 */
public class TestStepNeighborUpdateMessage implements ReadyApiMessage {
    private final TestCase testCase;
    private final Object source;

    public TestStepNeighborUpdateMessage(TestCase testCase, Object source) {
        this.testCase = testCase;
        this.source = source;
    }

    public TestCase getTestCase() {
        return testCase;
    }

    public Object getSource() {
        return source;
    }
}
