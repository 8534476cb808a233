package com.welvitro.ready.db.model.dashboard;

/**
 * Pass, fail and unknown counts of a run's children; a run_result row points to it.
 */
public class ChildResultEntry {
    private long id;
    private long failedCount;
    private long passedCount;
    private long unknownCount;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getFailedCount() {
        return failedCount;
    }

    public void setFailedCount(long failedCount) {
        this.failedCount = failedCount;
    }

    public long getPassedCount() {
        return passedCount;
    }

    public void setPassedCount(long passedCount) {
        this.passedCount = passedCount;
    }

    public long getUnknownCount() {
        return unknownCount;
    }

    public void setUnknownCount(long unknownCount) {
        this.unknownCount = unknownCount;
    }
}
