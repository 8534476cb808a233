/*
 * Opens the desktop editor panel for a WsdlTestSuite, and as a TargetProvider it reports its
 * target by reading the item currently held by SelectedModelItemProvider.
 */
package com.welvitro.ready.functional.actions.testsuite;

import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.actions.support.ShowDesktopPanelAction;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.plugins.ActionConfiguration;
import com.eviware.soapui.support.action.swing.TargetProvider;
import com.welvitro.ready.ui.SelectedModelItemProvider;

@ActionConfiguration(targetType = WsdlTestSuite.class)
public class ShowTestSuiteDesktopPanelAction extends ShowDesktopPanelAction implements TargetProvider<WsdlTestSuite> {
    @Override
    public WsdlTestSuite getTargetModelItem() {
        final ModelItem selectedModelItem = SelectedModelItemProvider.getInstance().getSelectedModelItem();
        // A selected test case, a step or no selection at all gives null, because only a
        // WsdlTestSuite passes the instanceof check.
        return selectedModelItem instanceof WsdlTestSuite ? (WsdlTestSuite) selectedModelItem : null;
    }
}
