/*
 * Wraps a list of project result reports in one object, so several executions are returned as a
 * single result.
 */
package com.welvitro.ready.testserver.model;

import io.swagger.annotations.ApiModel;

import java.util.List;

/**
 * POJO holding a list of project result reports
 */
@ApiModel(value = "ProjectResultReports", description = "List of reports for test recipe executions")
public class ProjectResultReports {
    private final List<ProjectResultReport> projectResultReports;

    public ProjectResultReports(List<ProjectResultReport> projectResultReports) {
        this.projectResultReports = projectResultReports;
    }

    public List<ProjectResultReport> getProjectResultReports() {
        return projectResultReports;
    }
}
