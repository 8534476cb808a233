// Stand-in for the functional-test platform's bus message that a project run finished.
package com.eviware.soapui.model.notification;

import com.eviware.soapui.model.project.Project;

import java.util.Date;
import java.util.List;

public class ProjectRunResultMessage {
    private final Project project;
    private final List<?> results;
    private final Date startDate;

    public ProjectRunResultMessage(Project project, List<?> results, Date startDate) {
        this.project = project;
        this.results = results;
        this.startDate = startDate;
    }

    public Project getProject() {
        return project;
    }

    public List<?> getResults() {
        return results;
    }

    public Date getStartDate() {
        return startDate;
    }
}
