package com.eviware.soapui.plugins.vcs;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.workspace.Workspace;
import com.welvitro.readyapi.integrations.vcs.git.auth.Credentials;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Operations a version control plugin offers for composite projects. The callers shown here reach
 * it through GitIntegration.INSTANCE and check isActivatedFor before calling most other
 * operations.
 */
public interface VcsIntegration {

    /**
     * Callers treat any status other than ActivationStatus.SUCCESSFUL as failure. VcsUtils and
     * CreateLocalRepositoryAction call this after the project is saved or the user has supplied
     * repository info.
     */
    ActivationStatus activateFor(WsdlProjectPro project);

    /**
     * Creates ImportProjectFromVcsGui for specified workspace. To be used by interested entries (menu) to produce a UI
     * for checkout/clone to local disk
     *
     * @param workspace the workspace. Must not be null.
     * @return the ImportProjectFromVcsGui
     */
    @Deprecated
    ImportProjectFromVcsGui buildRepositoryDownloadGui(Workspace workspace);

    /**
     * Lists remote updates for repository, assuming that repository has remote (configured)
     *
     * @param directory the project directory. Must not be null.
     * @return the collection of updates. Must not be null. Might be empty.
     */

    Collection<VcsUpdate> getRemoteRepositoryUpdates(File directory);

    /**
     * Lists local changes not yet committed
     *
     * @param project the project. Must not be null.
     * @return the collection of changes. Must not be null. Might be empty.
     */

    Collection<VcsUpdate> getLocalRepositoryUpdates(WsdlProjectPro project);

    /**
     * Updates local project dir from remote repository
     *
     * @param directory the project directory
     * @param overwriteUncommittedChanges whether uncommitted changes may be overwritten
     * @return true if succeeded
     */
    boolean updateFromRemoteRepository(File directory, boolean overwriteUncommittedChanges);

    /**
     * Commits local repository changes
     *
     * @param updates the updates
     * @param message the message
     * @return {@link CommitResult}
     */
    CommitResult commit(Collection<VcsUpdate> updates, String message);

    /**
     * Pushes local commited repository changes to remote repository
     *
     * @param project the project
     * @return the CommitResult
     */
    CommitResult pushToRemote(WsdlProjectPro project);

    /**
     * Reverts the given changes
     *
     * @param updates - list of {@link VcsUpdate}
     */
    void revert(Collection<VcsUpdate> updates) throws VcsIntegrationException;

    /**
     * Failures are reported by throwing VcsIntegrationException rather than by returning an empty
     * set.
     */
    Set<String> getAvailableTags(WsdlProjectPro project) throws VcsIntegrationException;

    /**
     * Returns nothing, so callers get no result value telling them whether the tag was created.
     */
    void createTag(WsdlProjectPro project, String tagName);


    /**
     * Retrieves a VCS history of project. List is expected to be ordered by the change time (latest first)
     *
     * @param project - project which's history we retrieve
     * @return list of {@link HistoryEntry}
     */

    List<HistoryEntry> getProjectHistory(WsdlProjectPro project);

    /**
     * List of local branches in the repository
     *
     * @param project - project whose's branches we list
     * @return list of {@link VcsBranch}
     */

    List<VcsBranch> getBranchList(WsdlProjectPro project);


    /** Switches project to another branch */


    boolean switchBranch(WsdlProjectPro project, VcsBranch branch);

    /**
     * Checks that this VCS is enabled for the project. VCS plugins must store information somewhere to make possible
     * for responsible methods to return current state
     *
     * @param directory the directory. Must not be null.
     * @return normal beans rules
     */
    boolean isActivatedFor(File directory);

    /**
     * Checks that this VCS is enabled for the project. VCS plugins must store information somewhere to make possible
     * for responsible methods to return current state
     *
     * @param project the project. Must not be null.
     * @return normal beans rules
     */
    boolean isActivatedFor(Project project);

    /**
     * Returns name of this VCS, e.g. 'git'
     *
     * @return name of this VCS
     */
    String getName();

    /**
     * Returns description of this VCS e.g. 'Enables git integration'
     *
     * @return description
     */
    String getDescription();


    /**
     * Initialize repository as a remote one.
     *
     * @param project              the {@link WsdlProjectPro}
     * @param repositoryIdentifier in case of Git, the remote url
     * @param credentials          credentials to be used
     * @return true if succeeded
     */
    boolean setupRemoteRepository(WsdlProjectPro project, String repositoryIdentifier, Credentials credentials);


    /**
     * Checks whether a {@link WsdlProjectPro} has remote repository
     *
     * @param project the project
     * @return true in case no error was reported during check and project has remote repository
     */
    boolean hasRemoteRepository(WsdlProjectPro project);

    /**
     * Overload for a project directory, for use where only the path on disk is known.
     */
    boolean hasRemoteRepository(File file);

    /**
     * Branch the project is currently on, as opposed to getBranchList, which lists every local
     * branch.
     */
    VcsBranch getCurrentBranch(WsdlProjectPro project);


    /**
     * VcsDisconnectAction calls this only for composite projects that are activated, and ignores
     * the returned value.
     */
    boolean disconnectFromRemoteRepository(WsdlProjectPro project);


    /**
     * Returns nothing; credentials are passed explicitly rather than taken from a stored profile.
     */
    void cloneRepository(String cloneString, Credentials credentials, File targetLocation);

}
