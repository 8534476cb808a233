/*
 * Opens the desktop editor panel for a WsdlTestCase, and as a TargetProvider it reports its target
 * by reading the item currently held by SelectedModelItemProvider.
 */
package com.welvitro.ready.functional.actions.testcase;

import com.eviware.soapui.impl.wsdl.actions.support.ShowDesktopPanelAction;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.plugins.ActionConfiguration;
import com.eviware.soapui.support.action.swing.TargetProvider;
import com.welvitro.ready.ui.SelectedModelItemProvider;

@ActionConfiguration(targetType = WsdlTestCase.class)
public class ShowTestCaseDesktopPanelAction extends ShowDesktopPanelAction implements TargetProvider<WsdlTestCase> {
    @Override
    public WsdlTestCase getTargetModelItem() {
        final ModelItem selectedModelItem = SelectedModelItemProvider.getInstance().getSelectedModelItem();
        // Any selection that is not a WsdlTestCase gives null, and so does an empty selection,
        // because instanceof is false for null.
        return selectedModelItem instanceof WsdlTestCase ? (WsdlTestCase) selectedModelItem : null;
    }
}
