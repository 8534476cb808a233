// Stand-in for the functional-test platform's navigator tree node (no part holds the platform).
package com.eviware.soapui.model.tree;

import com.eviware.soapui.model.ModelItem;

public interface SoapUITreeNode {
    ModelItem getModelItem();

    int getChildCount();

    SoapUITreeNode getChildNode(int index);

    SoapUITreeNode getParentTreeNode();
}
