/*
 * Represents one test case run history row as a mutable bean holding the item's id and name, the
 * execution id, start time, time taken, status and counts of failed, passed and unknown children.
 * The name getter hands the stored name and modelItemId to ModelItemUpdateDbListener, so both
 * should be set together. The subclass adds suite and project fields that follow the same pattern.
 */
package com.welvitro.ready.db.model.dashboard;

import com.eviware.soapui.model.common.ModelItemUpdateDbListener;

import java.util.Date;

public class TestCaseRunHistoryEntry {
    private String modelItemName;
    private String modelItemId;
    private String executionId;
    private Date started;
    private long timeTaken;
    private String status;
    /**
     * The three child counts are independent longs that default to 0; nothing here keeps them
     * consistent with status or with each other.
     */
    private long failedChildrenCount;
    private long passedChildrenCount;
    private long unknownChildrenCount;

    /**
     * Reads modelItemId at call time, so an id set after the name still reaches this call.
     */
    public String getModelItemName() {
        return ModelItemUpdateDbListener.actualizeModelItemName(modelItemId, modelItemName);
    }

    public void setModelItemName(String modelItemName) {
        this.modelItemName = modelItemName;
    }

    public String getModelItemId() {
        return modelItemId;
    }

    public void setModelItemId(String modelItemId) {
        this.modelItemId = modelItemId;
    }

    public String getExecutionId() {
        return executionId;
    }

    public void setExecutionId(String executionId) {
        this.executionId = executionId;
    }

    public Date getStarted() {
        return started;
    }

    public void setStarted(Date started) {
        this.started = started;
    }

    public long getTimeTaken() {
        return timeTaken;
    }

    public void setTimeTaken(long timeTaken) {
        this.timeTaken = timeTaken;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getFailedChildrenCount() {
        return failedChildrenCount;
    }

    public void setFailedChildrenCount(long failedChildrenCount) {
        this.failedChildrenCount = failedChildrenCount;
    }

    public long getPassedChildrenCount() {
        return passedChildrenCount;
    }

    public void setPassedChildrenCount(long passedChildrenCount) {
        this.passedChildrenCount = passedChildrenCount;
    }

    public long getUnknownChildrenCount() {
        return unknownChildrenCount;
    }

    public void setUnknownChildrenCount(long unknownChildrenCount) {
        this.unknownChildrenCount = unknownChildrenCount;
    }
}
