package com.welvitro.ready.db.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One scan of a security test step run and the requests it sent.
 */
public class SecurityScanRun {
    private long id;
    private String name;
    private String status;
    private Date started;
    private long duration;
    private final List<SecurityScanRequestRun> scanRequestRuns = new ArrayList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public void addSecurityScanRequestRun(SecurityScanRequestRun securityScanRequestRun) {
        scanRequestRuns.add(securityScanRequestRun);
    }

    public List<SecurityScanRequestRun> getScanRequestRuns() {
        return scanRequestRuns;
    }
}
