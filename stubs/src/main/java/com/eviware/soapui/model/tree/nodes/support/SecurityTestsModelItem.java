// Stand-in for the functional-test platform's navigator node type: the node of a project's security tests (no part holds
// the platform; the stand-in navigator shows the model items themselves).
package com.eviware.soapui.model.tree.nodes.support;

import com.eviware.soapui.model.ModelItem;

public interface SecurityTestsModelItem extends ModelItem {
}
