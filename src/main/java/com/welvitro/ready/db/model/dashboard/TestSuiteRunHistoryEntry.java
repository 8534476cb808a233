package com.welvitro.ready.db.model.dashboard;

/**
 * Latest run of a test suite, with its suite row id and owning project.
 */
public class TestSuiteRunHistoryEntry extends TestCaseRunHistoryEntry {
    private long testSuiteDbId;
    private String projectId;
    private String projectName;

    public long getTestSuiteDbId() {
        return testSuiteDbId;
    }

    public void setTestSuiteDbId(long testSuiteDbId) {
        this.testSuiteDbId = testSuiteDbId;
    }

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
