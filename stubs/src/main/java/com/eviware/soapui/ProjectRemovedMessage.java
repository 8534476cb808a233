// Stand-in for the functional-test platform's bus message that a project left the workspace.
package com.eviware.soapui;

import com.eviware.soapui.model.project.Project;

public class ProjectRemovedMessage {
    private final Project project;

    public ProjectRemovedMessage(Project project) {
        this.project = project;
    }

    public Project getProject() {
        return project;
    }
}
