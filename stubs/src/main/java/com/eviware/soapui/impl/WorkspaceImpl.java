// Stand-in for the functional-test platform's workspace: the projects open in this program, their
// paths listed in a workspace file (one a line) (no part holds the platform).
package com.eviware.soapui.impl;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.model.workspace.WorkspaceIdentity;
import com.eviware.soapui.model.workspace.WorkspaceListener;
import com.eviware.soapui.support.SoapUIException;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.core.event.ModelItemDeletionMessage;

import javax.swing.ImageIcon;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WorkspaceImpl implements Workspace {
    private final List<WsdlProject> projects = new CopyOnWriteArrayList<>();
    private final List<WorkspaceListener> listeners = new CopyOnWriteArrayList<>();
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private String path;
    private String name = "Projects";

    public WorkspaceImpl(String path) {
        this.path = path;
        if (path != null && new File(path).exists()) {
            load();
        }
    }

    private void load() {
        try {
            for (String projectPath : Files.readAllLines(new File(path).toPath())) {
                if (!projectPath.trim().isEmpty() && new File(projectPath.trim()).exists()) {
                    projects.add(new WsdlProjectPro(projectPath.trim(), this));
                }
            }
        } catch (IOException e) {
            SoapUI.logError(e, "Failed to load workspace " + path);
        }
    }

    public String getId() {
        return "workspace";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return path;
    }

    public ImageIcon getIcon() {
        return UISupport.createImageIcon("/workspace.png");
    }

    public Settings getSettings() {
        return SoapUI.getSettings();
    }

    public ModelItem getParent() {
        return null;
    }

    public List<? extends ModelItem> getChildren() {
        return getProjectList();
    }

    public String getPath() {
        return path;
    }

    public WorkspaceIdentity getIdentity() {
        return new WorkspaceIdentity(getId(), getName(), path == null ? "" : path);
    }

    public List<WsdlProject> getProjectList() {
        return new ArrayList<>(projects);
    }

    public int getProjectCount() {
        return projects.size();
    }

    public WsdlProject getProjectAt(int index) {
        return projects.get(index);
    }

    public WsdlProject getProjectByName(String projectName) {
        for (WsdlProject project : projects) {
            if (project.getName().equals(projectName)) {
                return project;
            }
        }
        return null;
    }

    public int getIndexOfProject(Project project) {
        return projects.indexOf(project);
    }

    public void addProject(Project project) {
        addProjectWithoutResolve((WsdlProject) project);
    }

    public void addProjectWithoutResolve(WsdlProject project) {
        projects.add(project);
        project.setWorkspace(this);
        for (WorkspaceListener listener : listeners) {
            listener.projectAdded(project);
        }
    }

    public void removeProject(Project project) {
        if (projects.remove(project)) {
            for (WorkspaceListener listener : listeners) {
                listener.projectRemoved(project);
            }
            ReadyApiCoreModule.getEventBus().post(new ModelItemDeletionMessage(project));
            ((WsdlProject) project).release();
        }
    }

    public void closeProject(Project project) {
        for (WorkspaceListener listener : listeners) {
            listener.projectClosed(project);
        }
        ((WsdlProject) project).release();
    }

    public WsdlProject importProject(String projectPath) throws SoapUIException {
        try {
            WsdlProject project = new WsdlProjectPro(projectPath, this);
            addProjectWithoutResolve(project);
            return project;
        } catch (IOException e) {
            throw new SoapUIException("Failed to import project " + projectPath, e);
        }
    }

    public WsdlProject createProject(String projectName, File file) throws SoapUIException {
        WsdlProjectPro project = new WsdlProjectPro();
        project.setName(projectName);
        if (file != null) {
            try {
                project.saveIn(file);
            } catch (IOException e) {
                throw new SoapUIException("Failed to save project " + file, e);
            }
        }
        addProjectWithoutResolve(project);
        return project;
    }

    public void switchWorkspace(File file) throws SoapUIException {
        for (WorkspaceListener listener : listeners) {
            listener.workspaceSwitching(this);
        }
        for (WsdlProject project : getProjectList()) {
            removeProject(project);
        }
        path = file.getAbsolutePath();
        if (file.exists()) {
            load();
        }
        for (WorkspaceListener listener : listeners) {
            listener.workspaceSwitched(this);
        }
    }

    /**
     * Saves the projects (unless workspaceOnly) and the list of their paths to the workspace file;
     * Cancel in a project's save dialog stops the save and gives CANCELLED.
     */
    public WsdlProject.SaveStatus save(boolean workspaceOnly) {
        List<String> paths = new ArrayList<>();
        for (WsdlProject project : projects) {
            try {
                if (!workspaceOnly && project.save() == WsdlProject.SaveStatus.CANCELLED) {
                    return WsdlProject.SaveStatus.CANCELLED;
                }
                if (project.getPath() != null) {
                    paths.add(project.getPath());
                }
            } catch (IOException e) {
                SoapUI.logError(e, "Failed to save project " + project.getName());
            }
        }
        if (path != null) {
            try {
                Files.write(new File(path).toPath(), paths);
            } catch (IOException e) {
                SoapUI.logError(e, "Failed to save workspace " + path);
            }
        }
        return WsdlProject.SaveStatus.SUCCESS;
    }

    public void addWorkspaceListener(WorkspaceListener listener) {
        listeners.add(listener);
    }

    public void removeWorkspaceListener(WorkspaceListener listener) {
        listeners.remove(listener);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
    }

    public void release() {
        for (WsdlProject project : projects) {
            project.release();
        }
    }
}
