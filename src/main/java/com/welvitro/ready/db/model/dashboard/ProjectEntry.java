package com.welvitro.ready.db.model.dashboard;

/**
 * Project row: name and model item id.
 */
public class ProjectEntry {
    private long id;
    private String projectName;
    private String modelItemId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getModelItemId() {
        return modelItemId;
    }

    public void setModelItemId(String modelItemId) {
        this.modelItemId = modelItemId;
    }
}
