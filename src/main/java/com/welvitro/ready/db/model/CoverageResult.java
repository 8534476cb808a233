package com.welvitro.ready.db.model;

import java.util.Date;

/**
 * Coverage of one interface by a project's tests at one time.
 */
public class CoverageResult {
    private long id;
    private String projectId;
    private String interfaceId;
    private String name;
    private Date started;
    private long coverageCount;
    private long elementCount;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getInterfaceId() {
        return interfaceId;
    }

    public void setInterfaceId(String interfaceId) {
        this.interfaceId = interfaceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getStarted() {
        return started;
    }

    public void setStarted(Date started) {
        this.started = started;
    }

    public long getCoverageCount() {
        return coverageCount;
    }

    public void setCoverageCount(long coverageCount) {
        this.coverageCount = coverageCount;
    }

    public long getElementCount() {
        return elementCount;
    }

    public void setElementCount(long elementCount) {
        this.elementCount = elementCount;
    }
}
