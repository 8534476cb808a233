/*
 * Toolbar action that opens a project-dependent modal dialog showing a RequirementsPanel for the
 * chosen project; the class annotation tags its use for analytics.
 */
package com.welvitro.ready.functional.actions.toolbar;

import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.analytics.ReadyApiTrackedAction;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.panels.project.RequirementsPanel;
import com.welvitro.ready.ui.actions.toolbar.OpenProjectDependentModalDialogToolbarAction;

import java.awt.Component;

@ReadyApiTrackedAction(ReadyApiActions.OPEN_REQUIREMENTS)
public class RequirementsAction extends OpenProjectDependentModalDialogToolbarAction {

    public RequirementsAction() {
        super("Requirements", "Open requirements editor for the selected project");
    }

    @Override
    protected Component buildComponent(WsdlProjectPro page) {
        // The panel is built for the project passed in by the base dialog action, with null as its
        // second argument.
        return new RequirementsPanel(page, null);
    }
}
