package com.welvitro.ready.db.model.dashboard;

/**
 * A project that has load test runs: its model item id and name.
 */
public class LoadUIProjectInfoEntry {
    private String projectId;
    private String projectName;

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }
}
