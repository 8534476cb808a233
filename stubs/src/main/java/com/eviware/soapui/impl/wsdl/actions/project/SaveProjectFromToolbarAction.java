// Stand-in for the functional-test platform's toolbar action that saves the selected item's
// project (no part holds the platform).
package com.eviware.soapui.impl.wsdl.actions.project;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.support.ModelSupport;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

import java.io.IOException;

public class SaveProjectFromToolbarAction extends AbstractSoapUIAction<ModelItem> {
    public SaveProjectFromToolbarAction() {
        super("SaveProjectFromToolbarAction", "Save", "Saves the project of the selected item");
    }

    @Override
    public boolean applies(ModelItem target) {
        return ModelSupport.getModelItemProject(target) instanceof WsdlProject;
    }

    public void perform(ModelItem target, Object param) {
        try {
            ((WsdlProject) ModelSupport.getModelItemProject(target)).save();
        } catch (IOException e) {
            UISupport.showErrorMessage(e);
        }
    }
}
