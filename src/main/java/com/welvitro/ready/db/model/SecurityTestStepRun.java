package com.welvitro.ready.db.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One run of a security test step and the scans it ran.
 */
public class SecurityTestStepRun {
    private long id;
    private String executionId;
    private String status;
    private Date started;
    private long duration;
    private String testStepName;
    private String testStepId;
    private final List<SecurityScanRun> securityScanRuns = new ArrayList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getExecutionId() {
        return executionId;
    }

    public void setExecutionId(String executionId) {
        this.executionId = executionId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Date getStarted() {
        return started;
    }

    public void setStarted(Date started) {
        this.started = started;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getTestStepName() {
        return testStepName;
    }

    public void setTestStepName(String testStepName) {
        this.testStepName = testStepName;
    }

    public String getTestStepId() {
        return testStepId;
    }

    public void setTestStepId(String testStepId) {
        this.testStepId = testStepId;
    }

    public void addSecurityScanRun(SecurityScanRun securityScanRun) {
        securityScanRuns.add(securityScanRun);
    }

    public List<SecurityScanRun> getSecurityScanRuns() {
        return securityScanRuns;
    }
}
