package com.welvitro.ready.db.model;

import java.util.Date;

/**
 * Status and timing of one run of a model item.
 */
public class TestRunMetadata {
    private long id;
    private String modelItemId;
    private String modelItemName;
    private String executionId;
    private TestRunType type;
    private String status;
    private Date started;
    private long duration;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getModelItemId() {
        return modelItemId;
    }

    public void setModelItemId(String modelItemId) {
        this.modelItemId = modelItemId;
    }

    public String getModelItemName() {
        return modelItemName;
    }

    public void setModelItemName(String modelItemName) {
        this.modelItemName = modelItemName;
    }

    public String getExecutionId() {
        return executionId;
    }

    public void setExecutionId(String executionId) {
        this.executionId = executionId;
    }

    public TestRunType getType() {
        return type;
    }

    public void setType(TestRunType type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Date getStarted() {
        return started;
    }

    public void setStarted(Date started) {
        this.started = started;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
