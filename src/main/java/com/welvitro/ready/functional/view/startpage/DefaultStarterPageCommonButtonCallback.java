package com.welvitro.ready.functional.view.startpage;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.support.action.SoapUIAction;

/**
 * The starter page's buttons that create a test or a virt: each performs the registered action of
 * that name on the workspace.
 */
public class DefaultStarterPageCommonButtonCallback implements StarterPageCommonButtonCallback {
    private static void perform(String actionId) {
        SoapUIAction<com.eviware.soapui.model.ModelItem> action = SoapUI.getActionRegistry().getAction(actionId);
        if (action != null) {
            action.perform(SoapUI.getWorkspace(), null);
        }
    }

    public void createNewVirtualService() {
        perform("QuickCreateVirtAction");
    }

    public void createNewLoadTest() {
        perform("QuickCreateLoadTestAction");
    }

    public void createNewFunctionalTest() {
        perform("QuickCreateFunctionalTestAction");
    }

    public void runEndpointExplorer() {
        perform("EndpointExplorerAction");
    }
}
