// Stand-in for the functional-test platform's step result: status, messages, error and time taken
// of one step run (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.model.testsuite.TestStepResult;

import java.util.ArrayList;
import java.util.List;

public class WsdlTestStepResult implements TestStepResult {
    private final TestStep testStep;
    private final List<String> messages = new ArrayList<>();
    private TestStepStatus status = TestStepStatus.UNKNOWN;
    private Throwable error;
    private long timeStamp;
    private long startTime;
    private long timeTaken;
    private boolean discarded;

    public WsdlTestStepResult(TestStep testStep) {
        this.testStep = testStep;
    }

    public void startTimer() {
        timeStamp = System.currentTimeMillis();
        startTime = System.nanoTime();
    }

    public void stopTimer() {
        timeTaken = (System.nanoTime() - startTime) / 1_000_000;
    }

    public TestStepStatus getStatus() {
        return status;
    }

    public void setStatus(TestStepStatus status) {
        this.status = status;
    }

    public TestStep getTestStep() {
        return testStep;
    }

    public Throwable getError() {
        return error;
    }

    public void setError(Throwable error) {
        this.error = error;
        this.status = TestStepStatus.FAILED;
        addMessage(String.valueOf(error.getMessage() != null ? error.getMessage() : error));
    }

    public void addMessage(String message) {
        messages.add(message);
    }

    public String[] getMessages() {
        return messages.toArray(new String[0]);
    }

    public long getTimeTaken() {
        return timeTaken;
    }

    public void setTimeTaken(long timeTaken) {
        this.timeTaken = timeTaken;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public boolean isDiscarded() {
        return discarded;
    }

    public void discard() {
        discarded = true;
    }
}
