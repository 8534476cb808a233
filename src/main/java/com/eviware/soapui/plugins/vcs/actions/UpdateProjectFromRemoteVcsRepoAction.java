/*
 * Menu action that pulls remote changes into a Git-activated project and reloads it. It makes sure
 * a remote exists, asking the user when needed, and then saves the project. It then updates the
 * project directory from the remote, allowing uncommitted changes to be overwritten, and reloads
 * the saved project. The whole run sits between VcsLoadSaveSupport.startUpdateProject and
 * stopUpdateProject.
 */
package com.eviware.soapui.plugins.vcs.actions;

import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.plugins.ActionConfiguration;
import com.eviware.soapui.plugins.vcs.VcsIntegrationException;
import com.eviware.soapui.plugins.vcs.VcsLoadSaveSupport;
import com.eviware.soapui.plugins.vcs.VcsUtils;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.SoapUIException;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.Logging;
import com.welvitro.readyapi.integrations.vcs.git.GitIntegration;

import java.io.File;
import java.io.IOException;

@ActionConfiguration(targetType = WsdlProjectPro.class)
public class UpdateProjectFromRemoteVcsRepoAction extends AbstractVcsAction {

    private static MessageSupport messages = MessageSupport.getMessages(UpdateProjectFromRemoteVcsRepoAction.class);

    public UpdateProjectFromRemoteVcsRepoAction() {
        super(messages.get("UpdateProjectFromRemoteVcsRepoAction.Name"),
                messages.get("UpdateProjectFromRemoteVcsRepoAction.Description"));
    }

    @Override
    public void perform(WsdlProjectPro targetModelItem, Object param) {
        // Started before any file changes; the finally block runs stopUpdateProject on every exit path.
        VcsLoadSaveSupport.startUpdateProject();
        try {
            VcsUtils.sendAnalyticsAction(messages.get("UpdateProjectFromRemoteVcsRepoAction.Name"));
            VcsUtils.sendAnalyticsAction(ReadyApiActions.UPDATE_PROJECT, targetModelItem);

            // If no remote exists and the user cancels or the setup fails, nothing is saved or
            // updated.
            if (VcsUtils.addRemoteRepositoryForVcs(targetModelItem)) {

                // From here on the saved project object from the workspace is used, since its path
                // is the directory the update works on.
                WsdlProjectPro savedProject = saveProject(targetModelItem);

                // Passing true lets the update overwrite uncommitted local changes in that
                // directory.
                boolean success = GitIntegration.INSTANCE.updateFromRemoteRepository(new File(savedProject.getPath()), true);
                if (success) {
                    // The project is reloaded only when the update succeeded, so the in-memory
                    // project matches the files just pulled.
                    savedProject.reload();
                }
            }
        } catch (VcsIntegrationException | IOException e) {
            // Integration and I/O errors are shown as they are, while a SoapUIException is logged
            // and shown with a fixed reload-failure message.
            UISupport.showErrorMessage(e);
        } catch (SoapUIException e) {
            Logging.logError(e, messages
                    .get("UpdateProjectFromRemoteVcsRepoAction.Failed.to.reload.Log.and.Popup.Message"));
            UISupport.showErrorMessage(messages
                    .get("UpdateProjectFromRemoteVcsRepoAction.Failed.to.reload.Log.and.Popup.Message"));
        } finally {
            VcsLoadSaveSupport.stopUpdateProject();
        }
    }

}
