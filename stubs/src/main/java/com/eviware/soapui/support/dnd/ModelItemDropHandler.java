// Stand-in for the functional-test platform's handler of a model item dropped onto another (no
// part holds the platform).
package com.eviware.soapui.support.dnd;

import com.eviware.soapui.model.ModelItem;

public interface ModelItemDropHandler {
    boolean canDrop(ModelItem source, ModelItem target, int dropAction);

    boolean drop(ModelItem source, ModelItem target, int dropAction);
}
