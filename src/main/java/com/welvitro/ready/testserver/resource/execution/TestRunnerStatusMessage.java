/*
 * Event message that carries a test job summary, built once in the constructor from the job rather
 * than on each read. Its message type is always TESTJOB_STATUS_UPDATE.
 */
package com.welvitro.ready.testserver.resource.execution;

import com.welvitro.ready.core.event.ReadyApiMessage;
import com.welvitro.ready.testserver.models.TestJobSummary;

public class TestRunnerStatusMessage implements ReadyApiMessage {
    public static final String DEFAULT_EVENT_TYPE = "TESTJOB_STATUS_UPDATE";
    private final TestJobSummary testJobSummary;

    public TestRunnerStatusMessage(TestJob testJob) {
        this.testJobSummary = TestJobSummaryFactory.createJobSummary(testJob);
    }

    public TestJobSummary getTestJobSummary() {
        return testJobSummary;
    }

    @Override
    public String getMessageType() {
        return DEFAULT_EVENT_TYPE;
    }
}
