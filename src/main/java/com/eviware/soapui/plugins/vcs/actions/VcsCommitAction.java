/*
 * Menu action that saves a Git-activated project and then opens the commit dialog for it. The save
 * runs between VcsLoadSaveSupport.startCommit and stopCommit, and the inner finally block closes
 * that window even when saving throws.
 */
package com.eviware.soapui.plugins.vcs.actions;

import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.plugins.ActionConfiguration;
import com.eviware.soapui.plugins.vcs.VcsIntegrationException;
import com.eviware.soapui.plugins.vcs.VcsLoadSaveSupport;
import com.eviware.soapui.plugins.vcs.VcsUtils;
import com.eviware.soapui.plugins.vcs.dialogs.VcsCommitChangesDialog;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.Logging;

import java.io.IOException;

@ActionConfiguration(targetType = WsdlProjectPro.class)
public class VcsCommitAction extends AbstractVcsAction {

    private static final MessageSupport messages = MessageSupport.getMessages(VcsCommitAction.class);

    public VcsCommitAction() {
        super(messages.get("VcsCommitAction.Name"),
                messages.get("VcsCommitAction.Description"));
    }

    @Override
    public void perform(WsdlProjectPro targetModelItem, Object param) {
        try {
            VcsUtils.sendAnalyticsAction(messages.get("VcsCommitAction.Name"));
            VcsUtils.sendAnalyticsAction(ReadyApiActions.COMMIT_ACTION, targetModelItem);
            try {
                VcsLoadSaveSupport.startCommit();
                // Replaces the parameter with the project the workspace holds after saving, so the
                // dialog receives that object.
                targetModelItem = saveProject(targetModelItem);
            } catch (IOException ioEx) {
                // A failed save is shown and logged, but the commit dialog still opens with the
                // project as it was passed in.
                UISupport.showErrorMessage(
                        messages.get("VcsCommitAction.failed.to.save.project.before.commit.message"));
                Logging.logError(ioEx,
                        messages.get("VcsCommitAction.failed.to.save.project.before.commit.log.message"));
            } finally {
                VcsLoadSaveSupport.stopCommit();
            }
            UISupport.showDialog(new VcsCommitChangesDialog(targetModelItem));
        } catch (VcsIntegrationException error) {
            // A VcsIntegrationException raised while saving, or while building or showing the
            // dialog, is reported as an error message.
            UISupport.showErrorMessage(error);
        }
    }
}
