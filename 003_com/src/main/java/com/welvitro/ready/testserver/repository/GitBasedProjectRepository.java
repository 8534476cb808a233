/*
 * A FileBasedProjectRepository whose local directory is kept as a working copy of a remote Git
 * repository. The constructor rejects an empty remote URL and, if a valid TestEngine license
 * exists, submits a clone-or-pull to the SoapUI thread pool; otherwise it registers on the
 * EventBus and starts that update when a LicenseUpdatedMessage for TestEngine arrives.
 * updateRepositoryNow picks credentials from the provider and token, clones when no Git directory
 * is found under the local path, or else fixes the origin remote and the branch, then pulls.
 * Clone, pull, branch listing and checkout run between
 * ReadyApiTestServerSecurityManager.allowGitOperation and a denyGitOperation in a finally block.
 */
package com.welvitro.ready.testserver.repository;

import com.eviware.soapui.SoapUI;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.ReadyApiPaths;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.events.LicenseUpdatedMessage;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.testserver.ReadyApiTestServerSecurityManager;
import com.welvitro.ready.testserver.config.RepositoryConfig;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;

import net.engio.mbassy.listener.Handler;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jgit.api.CloneCommand;
import org.eclipse.jgit.api.CreateBranchCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.ListBranchCommand;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.lib.TextProgressMonitor;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.transport.CredentialsProvider;
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("SameParameterValue")
public class GitBasedProjectRepository extends FileBasedProjectRepository {
    private static final String REMOTE_SECTION = "remote";
    private static final String DEFAULT_REMOTE_NAME = "origin";
    private static Logger logger = LoggerFactory.getLogger(GitBasedProjectRepository.class);
    private static final String CI_TOKEN_USER = "gitlab-ci-token";
    private static final String URL_SCHEME_SEPARATOR = "://";
    private static final String COLON = ":";
    private static final String AT_SIGN = "@";
    private static final String TEST_SERVER_USER = "test-server-user";
    private static final String PROVIDER_GITHUB = "github";
    private static final String PROVIDER_GITLAB = "gitlab";
    private static final String PROVIDER_BITBUCKET = "bitbucket";

    /**
     * Not final because the PROVIDER_GITLAB case rewrites it to carry the CI token user and the
     * token; cloning, remote checks and the stored origin URL all use the rewritten form.
     */
    private String remoteUrl;
    private final String token;
    private final String branch;
    private final String provider;

    /**
     * All fields are set before startAsyncUpdate submits work, since the pool thread reads them as
     * soon as it runs.
     */
    GitBasedProjectRepository(RepositoryConfig config) throws RepositoryConfigurationMissingException {
        super(config);
        this.remoteUrl = config.getRepositoryUrl();
        this.token = config.getToken();
        this.branch = config.getBranch();
        this.provider = config.getProvider();

        if (StringUtils.isEmpty(remoteUrl)) {
            throw new RepositoryConfigurationMissingException(
                    "Missing required parameter 'remoteUrl' for repo " + config.getName());
        }
        if (LicenseManagerServiceFactory.isValidLicensePresentForAtLeastOneModule(LicensedModule.TestEngine)) {
            startAsyncUpdate();
        } else {
            // Registration lets the EventBus call handleLicenseUpdateMessage later; it is done
            // only when no valid license exists at construction.
            EventBus.getEventBus().register(this);
        }
    }

    /**
     * Runs the update on the caller's thread and returns only when it has finished, unlike the
     * asynchronous update started at construction.
     */
    @Override
    public void updateRepository() {
        updateRepositoryNow();
    }

    @Handler
    public void handleLicenseUpdateMessage(LicenseUpdatedMessage message) {
        // The module name is compared ignoring case with the TestEngine enum name; messages for
        // other modules are ignored, and each matching message submits another update.
        if (LicensedModule.TestEngine.name().equalsIgnoreCase(message.getLicensedModuleName())) {
            startAsyncUpdate();
        }
    }

    private void startAsyncUpdate() {
        // updateRepositoryNow catches and logs its own failures, so the returned Future is not
        // kept.
        SoapUI.getThreadPool().submit((Runnable) this::updateRepositoryNow);
    }

    private void updateRepositoryNow() {
        Git git = null;
        try {
            Path localPathDirectory = ReadyApiPaths.ensureExistsAndCanWrite(Paths.get(repositoryPath));

            FileRepositoryBuilder repositoryBuilder = new FileRepositoryBuilder();
            // The ceiling directory stops findGitDir from searching above the local path, so a
            // repository in a parent folder is not picked up; if none is found, getGitDir stays
            // null and a fresh clone follows.
            repositoryBuilder.addCeilingDirectory(localPathDirectory.toFile());
            repositoryBuilder.findGitDir(localPathDirectory.toFile());
            CredentialsProvider credentials = null;
            // With an empty token the credentials stay null and Git access is anonymous.
            if (StringUtils.isNotEmpty(token)) {
                switch (getNormalizedProvider()) {
                case PROVIDER_GITLAB:
                    credentials = new UsernamePasswordCredentialsProvider(TEST_SERVER_USER, token);
                    String[] urlPair = remoteUrl.split(URL_SCHEME_SEPARATOR);
                    String authPrefix = CI_TOKEN_USER + COLON + token + AT_SIGN;
                    if (!urlPair[1].startsWith(authPrefix)) {
                        remoteUrl = urlPair[0] + URL_SCHEME_SEPARATOR + authPrefix + urlPair[1];
                    }
                    break;
                case PROVIDER_BITBUCKET:
                    String user = StringUtils.substringBetween(remoteUrl, URL_SCHEME_SEPARATOR, AT_SIGN);
                    if (StringUtils.isEmpty(user)) {
                        logger.info("Unable to extract user name from '{}'.", remoteUrl);
                        return;
                    }
                    credentials = new UsernamePasswordCredentialsProvider(user, token);
                    break;
                default:
                    // This default also covers a null provider, which normalises to
                    // PROVIDER_GITHUB: the token is the user name and the password is empty.
                    credentials = new UsernamePasswordCredentialsProvider(token, "");
                    break;
                }
            }
            if (repositoryBuilder.getGitDir() == null) {
                git = cloneRepository(localPathDirectory, credentials);
            } else {
                git = new Git(repositoryBuilder.build());
                logger.info("Repository '{}' is already cloned.", getRepositoryName());
                ensureRemoteConfigured(git);
                checkoutBranch(git);
            }
            // Both the fresh clone and the reopened working copy are pulled, so a clone is
            // followed at once by a pull of the checked-out branch.
            pullUpdates(git, credentials);
            logger.info("Git repository '{}' successfully updated.", getRepositoryName());
        } catch (GitAPIException e) {
            logger.error("Failed to perform Git Operation.", e);
        } catch (Exception e) {
            logger.error("Failed to perform Clone/Update of Git Repository '" + getRepositoryName() + "'.", e);
        } finally {
            // Closes the repository on success, failure and the early return alike.
            if (git != null) {
                git.getRepository().close();
            }
        }
    }

    private String getNormalizedProvider() {
        // Lower-casing lets "GitLab" or "BITBUCKET" in the config match the lower-case provider
        // constants.
        return StringUtils.defaultString(provider, PROVIDER_GITHUB).toLowerCase();
    }

    // the remote url may carry the access token, so it is masked before logging
    private String maskedRemoteUrl() {
        // With a null or empty token, replace returns the URL unchanged.
        return StringUtils.replace(remoteUrl, token, "****");
    }

    private void pullUpdates(Git git, CredentialsProvider credentials) throws GitAPIException {
        try {
            logger.info("Pulling updates from remote repository");
            ReadyApiTestServerSecurityManager.allowGitOperation();
            // Credentials may be null here, which makes the pull anonymous; denyGitOperation in
            // finally runs even if the pull throws.
            git.pull().setProgressMonitor(new TextProgressMonitor()).setCredentialsProvider(credentials).call();
        } finally {
            ReadyApiTestServerSecurityManager.denyGitOperation();
        }
    }

    /**
     * Lists local and remote-tracking refs but skips any name containing "remotes", so only local
     * heads are compared, by their last path segment: "refs/heads/main" matches "main". A listing
     * failure is logged and gives false.
     */
    private boolean hasRemoteBranch(Git git, String branchName) {
        try {
            ReadyApiTestServerSecurityManager.allowGitOperation();
            List<Ref> branchList = git.branchList().setListMode(ListBranchCommand.ListMode.ALL).call();

            for (Ref branch : branchList) {
                if (branch.getName().contains("remotes")) {
                    continue;
                }
                String[] branchNamePair = branch.getName().split("/");
                if (branchNamePair[branchNamePair.length - 1].equals(branchName)) {
                    return true;
                }
            }
        } catch (GitAPIException e) {
            logger.error("Unable to retrieve remote brand list '{}'.", e.getMessage());
            return false;
        } finally {
            ReadyApiTestServerSecurityManager.denyGitOperation();
        }
        return false;

    }

    private void checkoutBranch(Git git) throws IOException, GitAPIException {
        try {
            // getBranch gives the current branch name; its last "/" segment is compared ignoring
            // case, and if it already matches the configured branch nothing is checked out.
            String[] branchNamePair = git.getRepository().getBranch().split("/");
            if (!branchNamePair[branchNamePair.length - 1].equalsIgnoreCase(branch)) {
                logger.info("Checking out branch '{}'.", branch);
                if (hasRemoteBranch(git, branch)) {
                    ReadyApiTestServerSecurityManager.allowGitOperation();
                    // A clone's local branch has the plain name; origin/<branch> would detach HEAD.
                    String localName = git.getRepository().exactRef(Constants.R_HEADS + branch) != null ? branch : DEFAULT_REMOTE_NAME + "/" + branch;
                    git.checkout().setForceRefUpdate(true).setName(localName).call();
                } else {
                    ReadyApiTestServerSecurityManager.allowGitOperation();
                    // Creates a new local branch literally named "origin/<branch>", started from
                    // and tracking the remote-tracking ref of the same name that the fetch refspec
                    // in updateRemoteUrl produces.
                    git.checkout()
                            .setCreateBranch(true)
                            .setName(DEFAULT_REMOTE_NAME + "/" + branch)
                            .setForceRefUpdate(true)
                            .setUpstreamMode(CreateBranchCommand.SetupUpstreamMode.SET_UPSTREAM)
                            .setStartPoint(DEFAULT_REMOTE_NAME + "/" + branch).call();
                }
            }
        } finally {
            // Covers both checkout paths and any exception thrown by them.
            ReadyApiTestServerSecurityManager.denyGitOperation();
        }
    }

    /**
     * The config is left alone when any remote's url equals remoteUrl exactly. A copy cloned with
     * the plain URL, for example, no longer matches once the PROVIDER_GITLAB case has added the
     * token prefix, so origin is rewritten; with no remotes at all, origin is created.
     */
    private void ensureRemoteConfigured(Git git) {
        StoredConfig gitConfig = git.getRepository().getConfig();
        Set<String> remotes = gitConfig.getSubsections(REMOTE_SECTION);
        if (remotes.isEmpty()) {
            updateRemoteUrl(git);
        } else {
            for (String name : remotes) {
                if (gitConfig.getString(REMOTE_SECTION, name, "url").equals(remoteUrl)) {
                    return;
                }
            }
            updateRemoteUrl(git);
        }
    }

    private void updateRemoteUrl(Git git) {
        try {
            logger.info("Updating remote url to '{}'.", maskedRemoteUrl());
            StoredConfig gitConfig = git.getRepository().getConfig();
            // Unsetting the whole origin section first drops any old keys under it before url and
            // fetch are written; save writes the result to the repository's config file.
            gitConfig.unsetSection(REMOTE_SECTION, DEFAULT_REMOTE_NAME);
            gitConfig.setString(REMOTE_SECTION, DEFAULT_REMOTE_NAME, "url", remoteUrl);
            gitConfig.setString(REMOTE_SECTION, DEFAULT_REMOTE_NAME, "fetch", "+refs/heads/*:refs/remotes/origin/*");
            gitConfig.save();
        } catch (IOException e) {
            logger.error("Failed to Update the remote settings.", e);
        }
    }

    /**
     * The parameter shadows the repositoryPath field; it is the resolved local directory. All
     * branches are cloned and the configured branch is checked out.
     */
    private Git cloneRepository(Path repositoryPath, CredentialsProvider credentials) throws GitAPIException {
        try {
            logger.info("Cloning repository : {}", maskedRemoteUrl());
            CloneCommand cloneCommand = new CloneCommand()
                    .setCredentialsProvider(credentials)
                    .setDirectory(repositoryPath.toFile())
                    .setProgressMonitor(new TextProgressMonitor())
                    .setCloneAllBranches(true)
                    .setBranch(branch)
                    .setURI(this.remoteUrl);

            ReadyApiTestServerSecurityManager.allowGitOperation();
            Git git = cloneCommand.call();

            try {
                // The heads are listed on the remote with the same credentials; if that fails, the
                // new repository is closed and the error rethrown, so the caller never receives it
                // and its finally block finds git null.
                Git.lsRemoteRepository().setHeads(true).setRemote(this.remoteUrl).setCredentialsProvider(credentials).call();
            } catch (GitAPIException | RuntimeException e) {
                git.getRepository().close();
                throw e;
            }
            return git;
        } finally {
            ReadyApiTestServerSecurityManager.denyGitOperation();
        }
    }

}
