// Stand-in for the functional-test platform's action that creates an empty project in the workspace
// (no part holds the platform).
package com.eviware.soapui.impl.actions;

import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.support.ModelItemNamer;
import com.eviware.soapui.support.SoapUIException;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

public class CreateEmptyProject extends AbstractSoapUIAction<WorkspaceImpl> {
    public CreateEmptyProject() {
        super("CreateEmptyProject", "Empty Project", "Creates an empty project");
    }

    public void perform(WorkspaceImpl workspace, Object param) {
        String name = UISupport.prompt("Name of the new project", getName(),
                ModelItemNamer.createName("Project", workspace.getProjectList()));
        if (name == null) {
            return;
        }
        try {
            Project project = workspace.createProject(name, null);
            UISupport.select(project);
        } catch (SoapUIException e) {
            UISupport.showErrorMessage(e);
        }
    }
}
