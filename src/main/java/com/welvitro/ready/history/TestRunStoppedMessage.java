package com.welvitro.ready.history;

import com.welvitro.ready.core.event.ReadyApiMessage;

/**
 * Posted when a test run, or one of its parts, finishes.
 */
public class TestRunStoppedMessage implements ReadyApiMessage {
    private final String message;
    private final Object source;
    private final String executionId;

    public TestRunStoppedMessage(String message, Object source, String executionId) {
        this.message = message;
        this.source = source;
        this.executionId = executionId;
    }

    public TestRunStoppedMessage(String message, Object source) {
        this(message, source, null);
    }

    public Object getSource() {
        return source;
    }

    public String getMessage() {
        return message;
    }

    public String getExecutionId() {
        return executionId;
    }
}
