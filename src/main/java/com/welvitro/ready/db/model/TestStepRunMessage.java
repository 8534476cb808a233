package com.welvitro.ready.db.model;

/**
 * A message that a test step run produced, with an optional type.
 */
public class TestStepRunMessage {
    private final String message;
    private final String type;

    public TestStepRunMessage(String message) {
        this(message, null);
    }

    public TestStepRunMessage(String message, String type) {
        this.message = message;
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }
}
