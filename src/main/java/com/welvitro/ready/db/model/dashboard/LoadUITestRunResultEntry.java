/*
 * A mutable bean holding one LoadUI run result: execution and status ids, a start time, and longs
 * for duration, target executions, average time, tps, failures, assertion failures and VU count.
 * Its accessors read and write the fields directly, with no validation.
 */
package com.welvitro.ready.db.model.dashboard;

import java.util.Date;

public class LoadUITestRunResultEntry {
    /**
     * Every long field starts at 0, so a value that was never set cannot be told apart from a real
     * zero.
     */
    private long id;
    private long executionId;
    /**
     * The setter stores the Date reference it is given, and the getter returns that same mutable
     * instance.
     */
    private Date startDateTime;
    private long statusId;
    private long duration;
    private long targetExecutions;
    private long averageTimeTaken;
    private long tps;
    private long failures;
    private long assertionFailures;
    private long vusNumber;
    /**
     * Typed as Object, so any value is kept exactly as passed, and readers must cast it
     * themselves.
     */
    private Object loadUIExecutionUUID;
    private String projectName;


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getExecutionId() {
        return executionId;
    }

    public void setExecutionId(long executionId) {
        this.executionId = executionId;
    }

    public Date getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(Date startDateTime) {
        this.startDateTime = startDateTime;
    }

    public long getStatusId() {
        return statusId;
    }

    public void setStatusId(long statusId) {
        this.statusId = statusId;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getTargetExecutions() {
        return targetExecutions;
    }

    public void setTargetExecutions(long targetExecutions) {
        this.targetExecutions = targetExecutions;
    }

    public long getAverageTimeTaken() {
        return averageTimeTaken;
    }

    public void setAverageTimeTaken(long averageTimeTaken) {
        this.averageTimeTaken = averageTimeTaken;
    }

    public long getTps() {
        return tps;
    }

    public void setTps(long tps) {
        this.tps = tps;
    }

    public long getFailures() {
        return failures;
    }

    public void setFailures(long failures) {
        this.failures = failures;
    }

    public long getAssertionFailures() {
        return assertionFailures;
    }

    public void setAssertionFailures(long assertionFailures) {
        this.assertionFailures = assertionFailures;
    }

    /**
     * Under JavaBeans naming this pair exposes a property called VUsNumber, not vusNumber, because
     * names starting with two capitals are not decapitalized.
     */
    public long getVUsNumber() {
        return vusNumber;
    }

    public void setVUsNumber(long vusNumber) {
        this.vusNumber = vusNumber;
    }

    public Object getLoadUIExecutionUUID() {
        return loadUIExecutionUUID;
    }

    public void setLoadUIExecutionUUID(Object loadUIExecutionUUID) {
        this.loadUIExecutionUUID = loadUIExecutionUUID;
    }
}
