// Stand-in for the functional-test platform's navigator tree (no part holds the platform),
// for the load wizard's existing-test-case step. A Swing tree of the workspace's
// items that the filter accepts; the title names the tree.
package com.eviware.soapui.ui;

import com.eviware.soapui.model.tree.SoapUITreeModel;
import com.eviware.soapui.model.workspace.Workspace;

import javax.swing.JTree;

public class NavigatorTree extends JTree {
    public NavigatorTree(Workspace workspace, String title, NavigatorModelItemFilter filter) {
        super(new SoapUITreeModel(workspace, filter));
        setName(title);
    }
}
