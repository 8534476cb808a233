package com.welvitro.ready.history;

import com.eviware.soapui.model.testsuite.TestStepResult;
import com.welvitro.ready.core.event.ReadyApiMessage;

/**
 * Posted for each step result of a test run, numbered from 1 in the order the results came.
 */
public class TestRunTestStepResultMessage implements ReadyApiMessage {
    private final TestStepResult result;
    private final Object source;
    private final int index;

    public TestRunTestStepResultMessage(TestStepResult result, Object source, int index) {
        this.result = result;
        this.source = source;
        this.index = index;
    }

    public TestStepResult getResult() {
        return result;
    }

    public Object getSource() {
        return source;
    }

    public int getIndex() {
        return index;
    }
}
