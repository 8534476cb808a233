package com.welvitro.ready.testserver.model;

import com.welvitro.ready.testserver.models.TestJobSummary;

/**
 * A row of the execution table: the job's id, uuid, owner and status.
 */
public class ExecutionsDAO {

    private final long id;
    private final String uuid;
    private final String userName;
    private final TestJobSummary.StatusEnum status;

    public ExecutionsDAO(long id, String uuid, String userName, TestJobSummary.StatusEnum status) {
        this.id = id;
        this.uuid = uuid;
        this.userName = userName;
        this.status = status;
    }

    public long getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public TestJobSummary.StatusEnum getStatus() {
        return status;
    }
}
