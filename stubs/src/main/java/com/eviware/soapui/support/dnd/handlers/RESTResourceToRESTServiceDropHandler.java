// Stand-in for the functional-test platform's drop handler that moves a REST item in the navigator
// (RESTResourceToRESTService). The stand-in's REST model (services and resources read from the project file) has no
// methods and cannot move its items, so this handler accepts no drop.
package com.eviware.soapui.support.dnd.handlers;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.dnd.ModelItemDropHandler;

public class RESTResourceToRESTServiceDropHandler implements ModelItemDropHandler {
    public boolean canDrop(ModelItem source, ModelItem target, int dropAction) {
        return false;
    }

    public boolean drop(ModelItem source, ModelItem target, int dropAction) {
        return false;
    }
}
