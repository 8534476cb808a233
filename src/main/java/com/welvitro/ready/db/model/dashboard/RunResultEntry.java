/*
 * A mutable bean for one run result: its own id, a childResultId, an executionId, a start Date, a
 * statusId and timeTaken. Its accessors read and write the fields directly.
 */
package com.welvitro.ready.db.model.dashboard;

import java.util.Date;

public class RunResultEntry {
    /**
     * Primitive longs default to 0, so an unset id or timeTaken reads as 0.
     */
    private long id;
    private long childResultId;
    private long executionId;
    /**
     * The Date reference is stored and returned as is, so changing it outside this bean changes
     * the bean.
     */
    private Date started;
    private long statusId;
    private long timeTaken;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getChildResultId() {
        return childResultId;
    }

    public void setChildResultId(long childResultId) {
        this.childResultId = childResultId;
    }

    public long getExecutionId() {
        return executionId;
    }

    public void setExecutionId(long executionId) {
        this.executionId = executionId;
    }

    public Date getStarted() {
        return started;
    }

    public void setStarted(Date started) {
        this.started = started;
    }

    public long getStatusId() {
        return statusId;
    }

    public void setStatusId(long statusId) {
        this.statusId = statusId;
    }

    public long getTimeTaken() {
        return timeTaken;
    }

    public void setTimeTaken(long timeTaken) {
        this.timeTaken = timeTaken;
    }
}
