/*
 * Carries one LoadUI test run result row as a mutable bean holding identity, project, vusNumber,
 * execution ids, start time, status and run metrics. Both name getters pass the stored name with
 * its matching id to ModelItemUpdateDbListener.actualizeModelItemName, so each id field should be
 * set alongside its name. The vusNumber field is reached through two accessor pairs.
 */
package com.welvitro.ready.db.model.dashboard;

import com.eviware.soapui.model.common.ModelItemUpdateDbListener;

import java.util.Date;

public class LoadUITestRunResultsEntry {
    /**
     * Plain long, so an entry that is never given an id reports 0.
     */
    private long id;
    private String modelItemId;
    private String loadUITestName;
    private String projectId;
    private String projectName;
    /**
     * Shared by getVusNumber/setVusNumber and getVUsNumber/setVUsNumber, so a value written
     * through either setter is read back by both getters; for example, setVUsNumber(50) makes
     * getVusNumber() return 50.
     */
    private long vusNumber;
    private String executionId;
    private Date startDateTime;
    private String statusName;
    private long duration;
    private long targetExecutions;
    private long averageTimeTaken;
    private long tps;
    private long failures;
    private long assertionFailures;
    /**
     * Kept apart from executionId; neither setter derives or checks one from the other.
     */
    private String loadUIExecutionUUID;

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

    /**
     * The id passed is modelItemId, so the call is keyed by whatever modelItemId holds at call
     * time, including null if it was never set.
     */
    public String getLoadUITestName() {
        return ModelItemUpdateDbListener.actualizeModelItemName(modelItemId, loadUITestName);
    }

    public void setLoadUITestName(String loadUITestName) {
        this.loadUITestName = loadUITestName;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    /**
     * Keyed by projectId; calling setProjectName alone leaves the id this call receives unchanged.
     */
    public String getProjectName() {
        return ModelItemUpdateDbListener.actualizeModelItemName(projectId, projectName);
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public long getVusNumber() {
        return vusNumber;
    }

    public void setVusNumber(long vusNumber) {
        this.vusNumber = vusNumber;
    }

    public String getExecutionId() {
        return executionId;
    }

    public void setExecutionId(String executionId) {
        this.executionId = executionId;
    }

    public Date getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(Date startDateTime) {
        this.startDateTime = startDateTime;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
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
     * Same field as getVusNumber; the two spellings differ only in letter case.
     */
    public long getVUsNumber() {
        return vusNumber;
    }

    public void setVUsNumber(long vusNumber) {
        this.vusNumber = vusNumber;
    }

    public String getLoadUIExecutionUUID() {
        return loadUIExecutionUUID;
    }

    public void setLoadUIExecutionUUID(String loadUIExecutionUUID) {
        this.loadUIExecutionUUID = loadUIExecutionUUID;
    }
}
