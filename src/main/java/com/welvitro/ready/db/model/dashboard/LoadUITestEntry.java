/*
 * A mutable bean holding a LoadUI test's id, model item id, name and projectId. Its accessors read
 * and write the fields directly, with no validation.
 */
package com.welvitro.ready.db.model.dashboard;

public class LoadUITestEntry {
    /**
     * Primitive ids default to 0 when unset, so an unset id looks the same as a zero id.
     */
    private long id;
    private String modelItemId;
    private String loadUITestName;
    private long projectId;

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

    public String getLoadUITestName() {
        return loadUITestName;
    }

    public void setLoadUITestName(String loadUITestName) {
        this.loadUITestName = loadUITestName;
    }

    public long getProjectId() {
        return projectId;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }
}
