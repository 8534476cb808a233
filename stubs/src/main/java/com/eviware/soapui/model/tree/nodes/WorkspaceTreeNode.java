// Stand-in for the functional-test platform's root node of the navigator: the workspace and its
// projects (no part holds the platform).
package com.eviware.soapui.model.tree.nodes;

import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.ui.ModelItemFilter;

public class WorkspaceTreeNode extends ModelItemTreeNode {
    public WorkspaceTreeNode(Workspace workspace, ModelItemFilter filter, boolean showProperties) {
        super(workspace, filter, showProperties);
    }
}
