// Stand-in for the functional-test platform's workspace (no part holds the platform).
package com.eviware.soapui.model.workspace;

import com.eviware.soapui.impl.wsdl.WsdlProject.SaveStatus;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.support.SoapUIException;

import java.io.File;
import java.io.IOException;
import java.util.List;

public interface Workspace extends ModelItem {
    List<? extends Project> getProjectList();

    int getProjectCount();

    Project getProjectAt(int index);

    Project getProjectByName(String name);

    int getIndexOfProject(Project project);

    void addProject(Project project);

    void removeProject(Project project);

    void closeProject(Project project);

    Project importProject(String path) throws SoapUIException;

    Project createProject(String name, File file) throws SoapUIException;

    void switchWorkspace(File file) throws SoapUIException;

    SaveStatus save(boolean workspaceOnly);

    String getPath();

    WorkspaceIdentity getIdentity();

    /** The workspace's id, as the dashboard and analytics name it. */
    default String getCid() {
        return getIdentity().getId();
    }

    void addWorkspaceListener(WorkspaceListener listener);

    void removeWorkspaceListener(WorkspaceListener listener);
}
