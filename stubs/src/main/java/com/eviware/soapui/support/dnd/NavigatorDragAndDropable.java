// Stand-in for the functional-test platform's drag-and-drop view of the navigator tree (no part
// holds the platform).
package com.eviware.soapui.support.dnd;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.tree.SoapUITreeNode;
import com.eviware.soapui.ui.Navigator;

import java.awt.Component;
import java.awt.Point;

import javax.swing.tree.TreePath;

public class NavigatorDragAndDropable implements SoapUIDragAndDropable {
    private final Navigator navigator;

    public NavigatorDragAndDropable(Navigator navigator) {
        this.navigator = navigator;
    }

    public Component getComponent() {
        return navigator.getMainTree();
    }

    public ModelItem getModelItemAt(Point point) {
        TreePath path = navigator.getMainTree().getPathForLocation(point.x, point.y);
        return path == null ? null : ((SoapUITreeNode) path.getLastPathComponent()).getModelItem();
    }
}
