/*
 * Backs a project action that sends one analytics event, saves the project, and opens
 * VcsDiscardChangesDialog on the saved instance. Enablement, target lookup and the save helper
 * come from AbstractVcsAction.
 */
package com.eviware.soapui.plugins.vcs.actions;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.plugins.ActionConfiguration;
import com.eviware.soapui.plugins.vcs.VcsIntegrationException;
import com.eviware.soapui.plugins.vcs.VcsUtils;
import com.eviware.soapui.plugins.vcs.dialogs.VcsDiscardChangesDialog;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;

import java.io.IOException;

@ActionConfiguration(targetType = WsdlProjectPro.class)
public class VcsDiscardAction extends AbstractVcsAction {

    private static final MessageSupport messages = MessageSupport.getMessages(VcsDiscardAction.class);

    public VcsDiscardAction() {
        super(messages.get("VcsDiscardAction.Name"), messages.get("VcsDiscardAction.Description"));
    }

    @Override
    public void perform(WsdlProjectPro targetModelItem, Object param) {
        try {
            // Only the name-based analytics event is sent for this action.
            VcsUtils.sendAnalyticsAction(messages.get("VcsDiscardAction.Name"));
            // The dialog receives the saved project. A save failure shows the error, and no dialog
            // opens.
            WsdlProjectPro savedProject = saveProject(targetModelItem);
            UISupport.showDialog(new VcsDiscardChangesDialog(savedProject));
        } catch (VcsIntegrationException | IOException error) {
            // Both failure types are shown to the user without being logged, unlike the I/O path
            // in SwitchBranchAction.
            UISupport.showErrorMessage(error);
        }

    }
}
