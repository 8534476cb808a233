package com.welvitro.ready.history;

import com.welvitro.ready.core.event.ReadyApiMessage;

/**
 * Posted when a test run fails or is canceled.
 */
public class TestRunFailedMessage implements ReadyApiMessage {
    private final String message;
    private final Object source;

    public TestRunFailedMessage(String message, Object source) {
        this.message = message;
        this.source = source;
    }

    public Object getSource() {
        return source;
    }

    public String getMessage() {
        return message;
    }
}
