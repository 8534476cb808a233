// Stand-in for the functional-test platform's listener to the navigator's selection (no part holds
// the platform).
package com.eviware.soapui.ui;

import com.eviware.soapui.model.tree.SoapUITreeNode;

public interface NavigatorListener {
    void nodeSelected(SoapUITreeNode node);
}
