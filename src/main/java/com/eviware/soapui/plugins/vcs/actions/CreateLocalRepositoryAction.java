/*
 * Turns a project into a local Git repository in one user action. It optionally configures Git,
 * asks for a folder when the project has no path, saves, activates Git and commits all local
 * changes as an initial commit. Cancelling the Git configuration or the location choice stops
 * before anything is saved. A failed activation stops before the commit, while a failed save is
 * only reported and the later steps still run. Errors reach the user as messages, not exceptions.
 */
package com.eviware.soapui.plugins.vcs.actions;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.plugins.vcs.ActivationStatus;
import com.eviware.soapui.plugins.vcs.CommitResult;
import com.eviware.soapui.plugins.vcs.VcsIntegration;
import com.eviware.soapui.plugins.vcs.VcsUpdate;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.welvitro.analytics.Analytics;
import com.welvitro.analytics.api.ParameterType;
import com.welvitro.analytics.impl.events.integrations.git.repository.VcsCreateLocalRepo;
import com.welvitro.readyapi.integrations.vcs.git.GitIntegration;
import com.welvitro.readyapi.integrations.vcs.git.ui.ChooseRepositoryLocationDialog;
import com.welvitro.readyapi.integrations.vcs.git.ui.ConfigureGitDialog;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.Collection;

import javax.swing.AbstractAction;

public class CreateLocalRepositoryAction extends AbstractAction {
    private static final MessageSupport messages = MessageSupport.getMessages(CreateLocalRepositoryAction.class);
    private WsdlProjectPro project;
    private VcsIntegration integration;

    public CreateLocalRepositoryAction(WsdlProjectPro project) {
        this.project = project;
        this.integration = GitIntegration.INSTANCE;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Analytics.getAnalyticsManager().trackEvent(new VcsCreateLocalRepo(ParameterType.ProductArea.PROJECT_OVERVIEW));

        // Composite projects skip the configuration dialog; a non-composite project must get past
        // it, which also marks it composite.
        if (!project.isComposite() && !configureGit()) {
            return;
        }

        // Stays null when the project already has a path, which makes saveProjectToPath fall back
        // to a plain save in place.
        String repositoryLocation = null;
        if (!hasProjectPath()) {
            repositoryLocation = chooseRepositoryLocation();
            if (StringUtils.isNullOrEmpty(repositoryLocation)) {
                return;
            }
        }

        saveProjectToPath(repositoryLocation);

        if (!activateProject()) {
            showError(messages.get("CreateLocalRepositoryAction.InitRepository.Error"));
            return;
        }

        commitInitialChanges();
    }

    private boolean configureGit() {
        ConfigureGitDialog gitConfiguration = new ConfigureGitDialog();
        UISupport.showDialog(gitConfiguration);

        if (gitConfiguration.isCancelled()) {
            return false;
        }

        // The project is marked composite only once the dialog is confirmed, so a cancel leaves it
        // unchanged.
        project.setComposite(true);
        return true;
    }

    private String chooseRepositoryLocation() {
        ChooseRepositoryLocationDialog locationDialog = new ChooseRepositoryLocationDialog();
        // The location is read right after setVisible returns; the caller treats a null or empty
        // result as a cancel.
        locationDialog.setVisible(true);
        return locationDialog.getRepositoryLocation();
    }

    private boolean activateProject() {
        if (integration.activateFor(project) == ActivationStatus.SUCCESSFUL)
            return true;
        else
            return false;
    }

    /**
     * Commits every local change the integration reports, using the initial commit message; only a
     * FAILED status is shown, and other statuses pass silently.
     */
    private void commitInitialChanges() {
        Collection<VcsUpdate> updates = integration.getLocalRepositoryUpdates(project);
        CommitResult commitResult = integration.commit(updates, messages.get("CreateLocalRepositoryAction.InitCommit.Message"));
        if (commitResult.getCommitStatus() == CommitResult.CommitStatus.FAILED) {
            showError(commitResult.getResultMessage());
        }
    }

    private void showError(String message) {
        UISupport.showErrorMessage(message);
    }

    private void saveProjectToPath(String repositoryLocation) {
        try {
            // A chosen location becomes the project's path before the project is saved there;
            // without one the project is saved where it already is.
            if (StringUtils.hasContent(repositoryLocation)) {
                project.setPath(repositoryLocation);
                project.save(repositoryLocation);
            } else {
                project.save();
            }
        } catch (IOException ioException) {
            showError(messages.get("CreateLocalRepositoryAction.SaveProject.Error"));
        }
    }

    private boolean hasProjectPath() {
        return StringUtils.hasContent(project.getPath());
    }
}
