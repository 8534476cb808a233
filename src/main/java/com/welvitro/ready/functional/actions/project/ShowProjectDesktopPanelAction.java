/*
 * A show-panel action whose target comes from the current tree selection rather than a passed-in
 * item. The selection is resolved to its non-virtual model item, which is used only if it is a
 * WsdlProject.
 */
package com.welvitro.ready.functional.actions.project;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.actions.support.ShowDesktopPanelAction;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.support.ModelSupport;
import com.eviware.soapui.plugins.ActionConfiguration;
import com.eviware.soapui.support.action.swing.TargetProvider;
import com.welvitro.ready.ui.SelectedModelItemProvider;

@ActionConfiguration(targetType = WsdlProject.class)
public class ShowProjectDesktopPanelAction extends ShowDesktopPanelAction implements TargetProvider<WsdlProject> {
    @Override
    public WsdlProject getTargetModelItem() {
        ModelItem selectedModelItem = ModelSupport.getNonVirtualModelItem(SelectedModelItemProvider.getInstance().getSelectedModelItem());
        // Null is returned for any selection that does not resolve to a WsdlProject.
        return selectedModelItem instanceof WsdlProject ? (WsdlProject) selectedModelItem : null;
    }
}
