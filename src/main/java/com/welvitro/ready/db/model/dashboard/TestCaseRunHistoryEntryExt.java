/*
 * Extends the test case run history row with the owning test suite and project. Each name getter
 * passes its stored name with the matching id to ModelItemUpdateDbListener, while the inherited
 * item name keeps using modelItemId from the base class.
 */
package com.welvitro.ready.db.model.dashboard;

import com.eviware.soapui.model.common.ModelItemUpdateDbListener;

public class TestCaseRunHistoryEntryExt extends TestCaseRunHistoryEntry {
    private String testSuiteName;
    private String testSuiteId;
    private String projectName;
    private String projectId;

    public String getTestSuiteName() {
        return ModelItemUpdateDbListener.actualizeModelItemName(testSuiteId, testSuiteName);
    }

    public String getTestSuiteId() {
        return testSuiteId;
    }

    public String getProjectName() {
        return ModelItemUpdateDbListener.actualizeModelItemName(projectId, projectName);
    }

    public String getProjectId() {
        return projectId;
    }

    /**
     * Setters only store values; pairing each name with its id is left to the caller.
     */
    public void setTestSuiteName(String testSuiteName) {
        this.testSuiteName = testSuiteName;
    }

    public void setTestSuiteId(String testSuiteId) {
        this.testSuiteId = testSuiteId;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }
}
