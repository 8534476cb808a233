/*
 * Instead of opening the project's own panel, shows the project's functional model item. It marks
 * that item displayed, then selects and shows it, with an hourglass cursor around the work.
 */
package com.welvitro.ready.functional.actions.project;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.actions.support.ShowDesktopPanelAction;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.tree.nodes.support.FunctionalModelItem;
import com.eviware.soapui.plugins.ActionConfiguration;
import com.eviware.soapui.support.UISupport;

@ActionConfiguration(targetType = WsdlProject.class)
public class FunctionalShowProjectOverviewAction extends ShowDesktopPanelAction {

    public void perform(ModelItem target, Object param) {
        UISupport.setHourglassCursor();

        try {
            // The cast relies on the target being a WsdlProject, as the configuration declares.
            FunctionalModelItem selectedModelItem = ((WsdlProject) target).getFunctionalModelItem();

            UISupport.itemDisplayed(selectedModelItem);
            UISupport.selectAndShow(selectedModelItem);
        } finally {
            UISupport.resetCursor();
        }
    }
}
