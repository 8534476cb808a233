package com.welvitro.ready.dashboard.tiles;

import java.util.Date;
import java.util.List;

/**
 * The results of a test suite on one point of a trend chart: its day or hour, and when it ran.
 */
public class TestSuiteTrendData extends TestSuiteRecentRunData {
    private final String date;
    private final Date started;

    public TestSuiteTrendData(String testSuiteId, String testSuiteName, String projectId, String projectName,
                              long passed, long failed, long unknown, String date, List<TestCaseRunData> testCaseData,
                              Date started) {
        super(testSuiteId, testSuiteName, projectId, projectName, passed, failed, unknown, testCaseData);
        this.date = date;
        this.started = started;
    }

    public String getModelItemId() {
        return getTestSuiteId();
    }

    public String getDate() {
        return date;
    }

    public Date getStarted() {
        return started;
    }
}
