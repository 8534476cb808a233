/*
 * A mutable bean holding a test suite's id, model item id, name and projectId, with plain getters
 * and setters.
 */
package com.welvitro.ready.db.model.dashboard;

public class TestSuiteEntry {
    /**
     * Both long ids default to 0 when they are never set.
     */
    private long id;
    private String modelItemId;
    private String testSuiteName;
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

    public String getTestSuiteName() {
        return testSuiteName;
    }

    public void setTestSuiteName(String testSuiteName) {
        this.testSuiteName = testSuiteName;
    }

    public long getProjectId() {
        return projectId;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }
}
