// Stand-in for the functional-test platform's provider of a module's action list builder (no part holds the platform).
package com.eviware.soapui.support.action.swing;

import com.eviware.soapui.model.ModelItem;

public interface ActionListBuilderProvider {
    <T extends ModelItem> ActionList buildActionList(T modelItem);
}
