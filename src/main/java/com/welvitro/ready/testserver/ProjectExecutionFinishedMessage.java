/*
 * Event published when a project execution finishes. It pairs the test job with the row id of that
 * execution in the database, and its getters read the id and user from the job.
 */
package com.welvitro.ready.testserver;

import com.welvitro.ready.core.event.ReadyApiMessage;
import com.welvitro.ready.testserver.resource.execution.TestJob;

public class ProjectExecutionFinishedMessage implements ReadyApiMessage {

    private TestJob testJob;

    private long executionDatabaseId;

    public ProjectExecutionFinishedMessage(TestJob testJob, long executionDatabaseId) {
        this.testJob = testJob;
        this.executionDatabaseId = executionDatabaseId;
    }

    public String getExecutionId() {
        return testJob.getExecutionId();
    }

    public String getUserName() {
        // This reads through the job's user on every call, so it fails if that user is null.
        return testJob.getUser().getUserName();
    }

    public TestJob getTestJob() {
        return testJob;
    }

    public long getExecutionDatabaseId() {
        return executionDatabaseId;
    }
}
