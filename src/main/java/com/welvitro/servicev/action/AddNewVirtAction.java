package com.welvitro.servicev.action;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.plugins.ActionConfiguration;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.welvitro.ready.ui.WizardDialog;
import com.welvitro.ready.util.ScreenHelper;
import com.welvitro.servicev.ui.GenerateVirtPanel;

import java.awt.Dimension;
import java.util.Collections;

/**
 * Adds a virt to the project, made in the quick-create's virt step from the project's APIs.
 */
@ActionConfiguration(targetType = WsdlProject.class)
public class AddNewVirtAction extends AbstractSoapUIAction<WsdlProject> {
    public static final String SOAPUI_ACTION_ID = "AddNewVirtAction";

    public AddNewVirtAction() {
        super(SOAPUI_ACTION_ID, "New Virtual API", "Adds a virtual API of the project's APIs to this project");
    }

    @Override
    public void perform(WsdlProject project, Object param) {
        WizardDialog wizard = new WizardDialog("New Virtual API", project.getName(),
                new Dimension(ScreenHelper.getScaledValue(700), ScreenHelper.getScaledValue(500)),
                Collections.singletonList(new GenerateVirtPanel(false)), "Learn more about creating Virts",
                UISupport.modifyUrl("/servicev/getting_started/start", 0));
        wizard.getCurrentStep().getContext().put("project", project);
        UISupport.showDialog(wizard);
    }
}
