package com.welvitro.ready.dashboard.tiles;

import java.util.Date;

/**
 * The latest run of one test case as a tile shows it.
 */
public class TestCaseRunData {
    private final String name;
    private final long testStepCount;
    private final String modelItemId;
    private String status;
    private long timeTaken;
    private Date started;

    public TestCaseRunData(String name, long testStepCount, String modelItemId, String status, long timeTaken, Date started) {
        this.name = name;
        this.testStepCount = testStepCount;
        this.modelItemId = modelItemId;
        this.status = status;
        this.timeTaken = timeTaken;
        this.started = started;
    }

    public TestCaseRunData(TestCaseStatusHelper.TestCaseInfo testCaseInfo, TestCaseStatusHelper.RunResults results) {
        this(testCaseInfo.name, testCaseInfo.testStepCount, testCaseInfo.modelItemId, results.status, results.timeTaken,
                results.started);
    }

    /**
     * Takes the status and timing of a newer run.
     */
    public void updateData(TestCaseStatusHelper.RunResults results) {
        status = results.status;
        timeTaken = results.timeTaken;
        started = results.started;
    }

    public String getName() {
        return name;
    }

    public long getTestStepCount() {
        return testStepCount;
    }

    public String getModelItemId() {
        return modelItemId;
    }

    public String getStatus() {
        return status;
    }

    public long getTimeTaken() {
        return timeTaken;
    }

    public Date getStarted() {
        return started;
    }
}
