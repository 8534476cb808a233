package com.welvitro.ready.ui.project.importapi;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.welvitro.soapui.ui.dialogs.tabbed.TabbedDialogModel;

import java.util.List;

/**
 * The import-API dialog of a project: a definition from a URL or from a file on this computer.
 */
public class BaseApiDialogModel extends TabbedDialogModel {
    public BaseApiDialogModel(WsdlProject project) {
        super("Import API", List.of(new URLTab(project, BaseApiDialogModel.class, 0),
                new MyComputerTab(project, BaseApiDialogModel.class, 1)));
    }
}
