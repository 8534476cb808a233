/*
 * A mutable bean holding a test case's id, model item id, name and testSuiteId, with plain getters
 * and setters.
 */
package com.welvitro.ready.db.model.dashboard;

public class TestCaseEntry {
    /**
     * Both long ids default to 0 when they are never set.
     */
    private long id;
    private String modelItemId;
    private String testCaseName;
    private long testSuiteId;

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

    public String getTestCaseName() {
        return testCaseName;
    }

    public void setTestCaseName(String testCaseName) {
        this.testCaseName = testCaseName;
    }

    public long getTestSuiteId() {
        return testSuiteId;
    }

    public void setTestSuiteId(long testSuiteId) {
        this.testSuiteId = testSuiteId;
    }
}
