package com.welvitro.ready.db.model;

import java.util.Date;

/**
 * One request sent by a security scan, with the step run that holds its request and response.
 */
public class SecurityScanRequestRun {
    private long id;
    private long testStepRunHistoryEntryId;
    private TestStepRunHistoryEntry testStepRunHistoryEntry;
    private Date started;
    private long duration;
    private String changedParameterString;
    private String status;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTestStepRunHistoryEntryId() {
        return testStepRunHistoryEntryId;
    }

    public void setTestStepRunHistoryEntryId(long testStepRunHistoryEntryId) {
        this.testStepRunHistoryEntryId = testStepRunHistoryEntryId;
    }

    public TestStepRunHistoryEntry getTestStepRunHistoryEntry() {
        return testStepRunHistoryEntry;
    }

    public void setTestStepRunHistoryEntry(TestStepRunHistoryEntry testStepRunHistoryEntry) {
        this.testStepRunHistoryEntry = testStepRunHistoryEntry;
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

    public String getChangedParameterString() {
        return changedParameterString;
    }

    public void setChangedParameterString(String changedParameterString) {
        this.changedParameterString = changedParameterString;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
