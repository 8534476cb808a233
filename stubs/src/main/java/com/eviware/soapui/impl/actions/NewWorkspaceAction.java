// Stand-in for the functional-test platform's action that creates a new workspace file and switches to it,
// for the dashboard's workspace choice.
package com.eviware.soapui.impl.actions;

import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.support.SoapUIException;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

import java.io.File;

public class NewWorkspaceAction extends AbstractSoapUIAction<Workspace> {
    public NewWorkspaceAction() {
        super("NewWorkspaceAction", "New Workspace", "Creates a new workspace");
    }

    public void perform(Workspace workspace, Object param) {
        File file = UISupport.getFileDialogs().saveAs(this, getName(), ".xml", "XML Files (*.xml)", null);
        if (file == null) {
            return;
        }
        try {
            workspace.save(true);
            workspace.switchWorkspace(file);
        } catch (SoapUIException e) {
            UISupport.showErrorMessage(e);
        }
    }
}
