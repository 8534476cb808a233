package com.welvitro.ready.ui.project.importapi;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.plugins.ActionConfiguration;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

/**
 * Opens the import-API dialog for the project.
 */
@ActionConfiguration(actionGroup = "CommonProjectActions", targetType = WsdlProject.class)
public class ImportApiAction extends AbstractSoapUIAction<WsdlProject> {
    public static final String SOAPUI_ACTION_ID = "ImportApiAction";

    public ImportApiAction() {
        super(SOAPUI_ACTION_ID, "Import API", "Imports an API definition into this project");
    }

    @Override
    public void perform(WsdlProject project, Object param) {
        new BaseApiDialog(new BaseApiDialogModel(project)).showDialog();
    }
}
