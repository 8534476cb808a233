/*
 * Static helpers that connect a composite project to Git and report usage to analytics. Both
 * connect methods reject a null or non-composite project. They then ask the user for a profile and
 * repository through GitUserInteractions, activate Git on the project, and only after that set up
 * the remote with the chosen identifier and credentials. activateAnyVcsForProject can skip the
 * dialog and only activate. addRemoteRepositoryForVcs returns early when Git is already active
 * with a remote. Before showing the dialog, both record that the remote settings dialog was
 * opened.
 */
package com.eviware.soapui.plugins.vcs;

import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.welvitro.analytics.Analytics;
import com.welvitro.analytics.api.ParameterType;
import com.welvitro.analytics.impl.events.integrations.git.VcsConnectLocalRepoToRemoteRepoEvent;
import com.welvitro.readyapi.integrations.vcs.git.GitIntegration;

public class VcsUtils {

    private static final MessageSupport messages = MessageSupport.getMessages(VcsUtils.class);

    /**
     * Activates Git for a composite project, optionally asking the user for a remote repository to set up
     *
     * @param project the project
     * @param disableVcs when true, only activates without setting up a remote repository
     * @return true if succeeded
     */

    public static boolean activateAnyVcsForProject(WsdlProjectPro project, boolean disableVcs) {
        // Only composite projects can be put under Git; a null project is handled the same way and
        // yields false without any dialog.
        if (project == null || !project.isComposite()) {
            return false;
        } else {
            VcsIntegration git = GitIntegration.INSTANCE;
            // With disableVcs set, no dialog appears and no remote is configured; the result is
            // simply whether activation reported SUCCESSFUL.
            if (disableVcs) {
                ActivationStatus activate = git.activateFor(project);
                if (activate == ActivationStatus.SUCCESSFUL)
                    return true;
                return false;
            } else {
                VcsUtils.sendAnalyticsAction(ReadyApiActions.OPEN_REMOTE_REPOSITORY_SETTINGS_DIALOG, project);
                // A null result means the user declined the profile or repository dialog, or
                // picked a profile without credentials, so nothing is activated.
                GitRepositoryInfo info = GitUserInteractions.getRepositoryInfoFromUser(project);
                if (info == null)
                    return false;
                // Activation must succeed before the remote is set up; if it does not, this method
                // returns false without showing a message.
                if (git.activateFor(project) == ActivationStatus.SUCCESSFUL) {
                    UISupport.refreshMenu();
                    boolean success = git.setupRemoteRepository(
                            project,
                            info.getRepositoryIdentifier(),
                            info.getCredentials()
                    );
                    if (success) {
                        Analytics.getAnalyticsManager().trackEvent(new VcsConnectLocalRepoToRemoteRepoEvent(
                                ParameterType.ProductArea.UNKNOWN));
                    } else {
                        UISupport.showErrorMessage(messages.get("VcsUtils.Create.Project.Warning"));
                    }
                    return success;
                }
                return false;
            }

        }
    }

    public static boolean addRemoteRepositoryForVcs(WsdlProjectPro project) {
        if (project == null || !project.isComposite()) {
            return false;
        } else {
            VcsIntegration git = GitIntegration.INSTANCE;
            // A project that is already activated and has a remote needs no dialog and counts as
            // success. A project that is activated but has no remote still goes through the
            // dialog.
            if (git.isActivatedFor(project) && git.hasRemoteRepository(project)) {
                return true;
            } else {
                VcsUtils.sendAnalyticsAction(ReadyApiActions.OPEN_REMOTE_REPOSITORY_SETTINGS_DIALOG, project);
                GitRepositoryInfo info = GitUserInteractions.getRepositoryInfoFromUser(project);
                if (info == null)
                    return false;
                if (git.activateFor(project) == ActivationStatus.SUCCESSFUL) {
                    boolean success = git.setupRemoteRepository(
                            project,
                            info.getRepositoryIdentifier(),
                            info.getCredentials()
                    );
                    if (success) {
                        Analytics.getAnalyticsManager().trackEvent(new VcsConnectLocalRepoToRemoteRepoEvent(
                                ParameterType.ProductArea.UNKNOWN));
                    } else {
                        UISupport.showErrorMessage(messages.get("VcsUtils.Add.remote.repository.Warning"));
                    }
                    return success;
                } else {
                    // Unlike activateAnyVcsForProject, a failed activation here shows an error
                    // message before returning false.
                    UISupport.showErrorMessage(messages.get("VcsUtils.Create.Project.Warning"));
                }
                return false;
            }

        }
    }

    /**
     * Tags the action with the VCS name, or "UNKNOWN" when the project is null or Git is not
     * active for it, as a key/value pair under "Vcs".
     */
    public static void sendAnalyticsAction(ReadyApiActions action, WsdlProjectPro project) {
        String gitActivated = "UNKNOWN";
        if (project != null) {
            VcsIntegration git = GitIntegration.INSTANCE;
            if (git.isActivatedFor(project))
                gitActivated = git.getName();
        }

        com.eviware.soapui.analytics.Analytics.trackAction(action, new String[] {"Vcs", gitActivated});
    }

    /**
     * Records a generic Git action, passing the same name under both the Type and GitActionType
     * keys.
     */
    public static void sendAnalyticsAction(String actionName) {
        com.eviware.soapui.analytics.Analytics.trackAction(ReadyApiActions.GIT_ACTION,
                new String[] {"Type", actionName, "GitActionType", actionName});
    }

}
