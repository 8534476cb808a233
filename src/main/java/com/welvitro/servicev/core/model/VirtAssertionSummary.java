package com.welvitro.servicev.core.model;

/**
 * Counts of one assertion at one path: how often it ran, how often it failed, and the last
 * failure.
 */
public class VirtAssertionSummary {

    private String assertionName;
    private String path;
    private int totalCount;
    private int failuresCount;
    private long lastTimestamp;
    private String lastError;

    protected VirtAssertionSummary() {
    }

    public VirtAssertionSummary(String assertionName, String path) {
        this.assertionName = assertionName;
        this.path = path;
    }

    public String uniqueKey() {
        return assertionName + "@" + path;
    }

    public void addSuccess(long timestamp) {
        totalCount++;
        lastTimestamp = timestamp;
    }

    public void addError(long timestamp, String errorText) {
        totalCount++;
        failuresCount++;
        lastTimestamp = timestamp;
        lastError = errorText;
    }

    public String getAssertionName() {
        return assertionName;
    }

    public String getPath() {
        return path;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getFailuresCount() {
        return failuresCount;
    }

    public long getLastTimestamp() {
        return lastTimestamp;
    }

    public String getLastError() {
        return lastError;
    }
}
