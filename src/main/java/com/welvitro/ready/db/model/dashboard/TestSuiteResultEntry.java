package com.welvitro.ready.db.model.dashboard;

/**
 * Link row joining a test suite to one run result by id.
 */
public class TestSuiteResultEntry {
    private long id;
    private long testSuiteId;
    private long resultId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTestSuiteId() {
        return testSuiteId;
    }

    public void setTestSuiteId(long testSuiteId) {
        this.testSuiteId = testSuiteId;
    }

    public long getResultId() {
        return resultId;
    }

    public void setResultId(long resultId) {
        this.resultId = resultId;
    }
}
