/*
 * Menu action that, once the user confirms in a dialog, detaches a Git-activated composite project
 * from its remote repository. It overrides the enablement check so the action also needs an
 * existing remote. Because the base getTargetModelItem uses that check, a project without a remote
 * comes back as a null target.
 */
package com.eviware.soapui.plugins.vcs.actions;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.plugins.ActionConfiguration;
import com.eviware.soapui.plugins.vcs.VcsIntegration;
import com.eviware.soapui.plugins.vcs.dialogs.DisconnectAccountDialog;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.welvitro.analytics.Analytics;
import com.welvitro.analytics.impl.events.integrations.git.menu.DisconnectAccountEvent;
import com.welvitro.readyapi.integrations.vcs.git.GitIntegration;

@ActionConfiguration(targetType = WsdlProjectPro.class)
public class VcsDisconnectAction extends AbstractVcsAction {

    private static final MessageSupport messages = MessageSupport.getMessages(VcsDisconnectAction.class);

    public VcsDisconnectAction() {
        super(messages.get("VcsDisconnectAction.Name"), null);
    }

    @Override
    public void perform(WsdlProjectPro targetModelItem, Object param) {
            // The dialog is shown, and on confirmation the analytics event is sent, before
            // checking whether the project qualifies for disconnecting.
            DisconnectAccountDialog disconnectAccountDialog = new DisconnectAccountDialog();
            UISupport.showDialog(disconnectAccountDialog);
            if(disconnectAccountDialog.shouldDisconnectAccount()){
                Analytics.getAnalyticsManager().trackEvent(new DisconnectAccountEvent());
                // The null, composite and activation checks are repeated before disconnecting; the
                // boolean result of the disconnect is not used.
                if (targetModelItem != null && targetModelItem.isComposite()) {
                    VcsIntegration git = GitIntegration.INSTANCE;
                    if (git.isActivatedFor(targetModelItem)) {
                        git.disconnectFromRemoteRepository(targetModelItem);
                    }
                }
            }

    }

    @Override
    public boolean shouldBeEnabledFor(WsdlProjectPro targetModelItem) {
        // Stricter than the base check because it also requires a configured remote, without which
        // there is nothing to disconnect from.
        if (targetModelItem != null && targetModelItem.isComposite()) {
            VcsIntegration git = GitIntegration.INSTANCE;
            if (git.isActivatedFor(targetModelItem) && git.hasRemoteRepository(targetModelItem)) {
                return true;
            }
        }
        return false;
    }

}
