/*
 * Copies one step result into plain fields when built: step name, status, time taken and messages.
 * After that the getters only return these stored values.
 */
package com.welvitro.ready.smartest.model;

import com.eviware.soapui.model.testsuite.TestStepResult;

/**
 * POJO with the results of single Test Step execution
 */
public class TestStepResultReport {
    private final String testStepName;
    private final TestStepResult.TestStepStatus assertionStatus;
    private final Long timeTaken;
    private final String[] messages;

    public TestStepResultReport(TestStepResult result) {
        testStepName = result.getTestStep().getName();
        messages = result.getMessages();
        // Stored exactly as getStatus returns it; no assertion-specific logic is applied.
        assertionStatus = result.getStatus();
        timeTaken = result.getTimeTaken();
    }

    public String getTestStepName() {
        return testStepName;
    }

    public TestStepResult.TestStepStatus getAssertionStatus() {
        return assertionStatus;
    }

    public Long getTimeTaken() {
        return timeTaken;
    }

    public String[] getMessages() {
        return messages;
    }
}
