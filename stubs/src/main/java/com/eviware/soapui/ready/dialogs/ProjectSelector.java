// Stand-in for the functional-test platform's project selector: the only project of the workspace,
// or the one the user picks from a list (no part holds the platform).
package com.eviware.soapui.ready.dialogs;

import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.support.UISupport;

import java.util.List;

public class ProjectSelector {
    private final Workspace workspace;
    private final String question;
    private Project selectedProject;

    public ProjectSelector(Workspace workspace, String question) {
        this.workspace = workspace;
        this.question = question;
    }

    public void selectProject() {
        List<? extends Project> projects = workspace.getProjectList();
        if (projects.size() == 1) {
            selectedProject = projects.get(0);
        } else if (!projects.isEmpty()) {
            selectedProject = (Project) UISupport.prompt(question, "Select Project", projects.toArray());
        }
    }

    public boolean projectWasSelected() {
        return selectedProject != null;
    }

    public Project getSelectedProject() {
        return selectedProject;
    }
}
