/*
 * Backs a project action that sends analytics, saves the project through the inherited saveProject
 * helper, and then opens VcsBranchSelectionDialog on the project instance returned by that save.
 * Enablement and target lookup come from AbstractVcsAction, so the action is only offered for
 * composite projects with Git activated. A save failure stops the action before any dialog opens.
 */
package com.eviware.soapui.plugins.vcs.actions;

import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.plugins.ActionConfiguration;
import com.eviware.soapui.plugins.vcs.VcsIntegrationException;
import com.eviware.soapui.plugins.vcs.VcsUtils;
import com.eviware.soapui.plugins.vcs.dialogs.VcsBranchSelectionDialog;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.Logging;

import java.io.IOException;

@ActionConfiguration(targetType = WsdlProjectPro.class)
public class SwitchBranchAction extends AbstractVcsAction {

    /**
     * Messages are keyed by this class, and the Name key serves as both the menu label and the
     * analytics event name.
     */
    private static final MessageSupport messages = MessageSupport.getMessages(SwitchBranchAction.class);

    public SwitchBranchAction() {
        super(messages.get("SwitchBranchAction.Name"), messages.get("SwitchBranchAction.Description"));
    }

    @Override
    public void perform(WsdlProjectPro targetModelItem, Object param) {
        try {
            // Two separate events: one by action name under GIT_ACTION, one by action constant
            // with the activation state.
            VcsUtils.sendAnalyticsAction(messages.get("SwitchBranchAction.Name"));
            VcsUtils.sendAnalyticsAction(ReadyApiActions.SWITCH_BRANCH, targetModelItem);
            // The dialog receives the project returned by saveProject, the instance now held by
            // the workspace.
            WsdlProjectPro savedProject = saveProject(targetModelItem);

            UISupport.showDialog(new VcsBranchSelectionDialog(savedProject));
        } catch (IOException ioEx) {
            // Only I/O failures from saving are also written to the log; VCS integration errors
            // below are just shown to the user.
            Logging.logError(ioEx);
            UISupport.showErrorMessage(ioEx);
        } catch (VcsIntegrationException error) {
            UISupport.showErrorMessage(error);
        }
    }
}
