package com.welvitro.ready.db.model.dashboard;

/**
 * Link row joining a project to one run result by id.
 */
public class ProjectResultEntry {
    private long id;
    private long projectId;
    private long resultId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getProjectId() {
        return projectId;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    public long getResultId() {
        return resultId;
    }

    public void setResultId(long resultId) {
        this.resultId = resultId;
    }
}
