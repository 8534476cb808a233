package com.welvitro.ready.history;

import com.welvitro.ready.core.event.ReadyApiMessage;

import javax.swing.Icon;

/**
 * Posted when a run of a test, or of one of its parts, starts; the test's log shows the message.
 */
public class TestRunStartedMessage implements ReadyApiMessage {
    private final Object source;
    private final String message;
    private final boolean testLevel;
    private final boolean clearLog;
    private final boolean newLogSection;
    private final Object test;

    public TestRunStartedMessage(Object source, String message, boolean testLevel, boolean clearLog, boolean newLogSection, Object test) {
        this.source = source;
        this.message = message;
        this.testLevel = testLevel;
        this.clearLog = clearLog;
        this.newLogSection = newLogSection;
        this.test = test;
    }

    public TestRunStartedMessage(String testName, Icon icon, String message, boolean testLevel, boolean clearLog, boolean newLogSection, Object test) {
        this(test, message, testLevel, clearLog, newLogSection, test);
    }

    public Object getSource() {
        return source;
    }

    public String getMessage() {
        return message;
    }

    public Object getTest() {
        return test;
    }

    public boolean isClearLog() {
        return clearLog;
    }
}
