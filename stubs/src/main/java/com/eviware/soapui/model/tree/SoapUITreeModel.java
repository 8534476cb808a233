// Stand-in for the functional-test platform's navigator tree model: the workspace's items, rebuilt
// when projects come and go, the workspace is switched or properties are shown or hidden (no part holds the platform).
package com.eviware.soapui.model.tree;

import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.support.WorkspaceListenerAdapter;
import com.eviware.soapui.model.tree.nodes.WorkspaceTreeNode;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.ui.ModelItemFilter;

import javax.swing.tree.DefaultTreeModel;

public class SoapUITreeModel extends DefaultTreeModel {
    private final Workspace workspace;
    private final ModelItemFilter filter;
    private boolean showProperties;

    public SoapUITreeModel(Workspace workspace, ModelItemFilter filter) {
        super(new WorkspaceTreeNode(workspace, filter, false));
        this.workspace = workspace;
        this.filter = filter;
        workspace.addWorkspaceListener(new WorkspaceListenerAdapter() {
            @Override
            public void projectAdded(Project project) {
                rebuild();
            }

            @Override
            public void projectRemoved(Project project) {
                rebuild();
            }

            @Override
            public void projectOpened(Project project) {
                rebuild();
            }

            @Override
            public void projectClosed(Project project) {
                rebuild();
            }

            @Override
            public void workspaceSwitched(Workspace workspace) {
                rebuild();
            }
        });
    }

    public boolean isShowProperties() {
        return showProperties;
    }

    public void setShowProperties(boolean showProperties) {
        this.showProperties = showProperties;
        rebuild();
    }

    public void rebuild() {
        setRoot(new WorkspaceTreeNode(workspace, filter, showProperties));
    }
}
