/*
 * Project repository backed by a Git remote: the first update clones it into repositoryPath and
 * later updates pull. The constructor checks the URL and then, if a TestEngine license is valid,
 * submits an update to the shared thread pool. Otherwise it registers on the event bus and waits
 * for a LicenseUpdatedMessage for that module. performUpdate picks credentials by provider and
 * either clones or reopens the working copy, in which case it first aligns the origin URL and
 * branch; then it pulls. Git clone, pull, branch-list and checkout calls run between
 * ReadyApiTestServerSecurityManager allow and deny calls.
 */
package com.welvitro.ready.testserver.repository;

import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.ReadyApiPaths;
import com.welvitro.ready.core.ThreadPools;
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
import org.eclipse.jgit.api.PullCommand;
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

public class GitBasedProjectRepository extends FileBasedProjectRepository {

    private static final String REMOTE_CONFIG_SECTION = "remote";
    private static final String REMOTE_NAME = "origin";
    private static Logger log = LoggerFactory.getLogger(GitBasedProjectRepository.class);
    private static final String GITLAB_CI_USER = "gitlab-ci-token";
    private static final String URL_SEPARATOR = "://";
    private static final String COLON = ":";
    private static final String AT_SIGN = "@";
    private static final String DEFAULT_USER_NAME = "test-server-user";
    private static final String PROVIDER_GITHUB = "github";
    private static final String PROVIDER_GITLAB = "gitlab";
    private static final String PROVIDER_BITBUCKET = "bitbucket";
    /**
     * Not final because, for GitLab, performUpdate rewrites it to carry the CI user and token.
     * ensureRemoteUrl then compares the stored remotes against this rewritten value.
     */
    private String repositoryUrl;
    private final String token;
    private final String branch;
    private final String provider;

    GitBasedProjectRepository(RepositoryConfig repositoryConfig) throws RepositoryConfigurationMissingException {
        super(repositoryConfig);
        repositoryUrl = repositoryConfig.getRepositoryUrl();
        token = repositoryConfig.getToken();
        branch = repositoryConfig.getBranch();
        provider = repositoryConfig.getProvider();

        if (StringUtils.isEmpty(repositoryUrl)) {
            throw new RepositoryConfigurationMissingException("Missing required parameter 'remoteUrl' for repo " + repositoryConfig.getName());
        }

        // Without a valid license nothing is cloned yet. The bus registration stays in place, so
        // every later TestEngine license update submits another update.
        if (LicenseManagerServiceFactory.isValidLicensePresentForAtLeastOneModule(LicensedModule.TestEngine)) {
            submitUpdate();
        } else {
            EventBus.getEventBus().register(this);
        }
    }

    @Override
    public void updateRepository() {
        performUpdate();
    }

    @Handler
    public void handleLicenseUpdateMessage(LicenseUpdatedMessage message) {
        // Module names are compared case-insensitively; license updates for other modules are
        // ignored.
        if (LicensedModule.TestEngine.name().equalsIgnoreCase(message.getLicensedModuleName())) {
            submitUpdate();
        }
    }

    private void submitUpdate() {
        ThreadPools.getThreadPool().submit(this::performUpdate);
    }

    private void performUpdate() {
        try {
            Path path = ReadyApiPaths.ensureExistsAndCanWrite(Paths.get(repositoryPath));
            FileRepositoryBuilder builder = new FileRepositoryBuilder();
            builder.addCeilingDirectory(path.toFile());
            builder.findGitDir(path.toFile());

            // With an empty token, cp stays null and clone and pull run without credentials.
            CredentialsProvider cp = null;
            if (StringUtils.isNotEmpty(token)) {

                // The provider name is lowercased, and a null provider is treated as GitHub, which
                // falls to the default case.
                switch (getProviderName()) {
                    case PROVIDER_GITLAB:
                        cp = new UsernamePasswordCredentialsProvider(DEFAULT_USER_NAME, token);
                        // the CI token is embedded only once, even when the update runs repeatedly
                        String credentials = GITLAB_CI_USER + COLON + token + AT_SIGN;
                        if (!repositoryUrl.contains(URL_SEPARATOR + credentials)) {
                            String[] url = repositoryUrl.split(URL_SEPARATOR);
                            repositoryUrl = url[0] + URL_SEPARATOR + credentials + url[1];
                        }
                        break;
                    case PROVIDER_BITBUCKET:
                        String user = StringUtils.substringBetween(repositoryUrl, URL_SEPARATOR, AT_SIGN);
                        if (StringUtils.isEmpty(user)) {
                            log.info("Unable to extract user name from '{}'.", repositoryUrl);
                            // Returning here skips the whole update, including clone and pull.
                            return;
                        }
                        cp = new UsernamePasswordCredentialsProvider(user, token);
                        break;
                    default:
                        // GitHub and any unrecognised provider: the token is sent as the user name
                        // with an empty password.
                        cp = new UsernamePasswordCredentialsProvider(token, "");
                }
            }

            Git git = null;
            try {
                // A null git directory means no repository was found at the path, so a fresh clone
                // is made instead of reopening.
                if (builder.getGitDir() == null) {
                    git = cloneRepository(path, cp);
                } else {
                    git = new Git(builder.build());
                    log.info("Repository '{}' is already cloned.", getRepositoryName());
                    ensureRemoteUrl(git);
                    checkoutConfiguredBranch(git);
                }
                // Runs after a fresh clone as well as after reopening.
                pullUpdates(git, cp);
                log.info("Git repository '{}' successfully updated.", getRepositoryName());
            } finally {
                // Only the Repository is closed, which releases its file handles. This also runs
                // when clone, checkout or pull throws.
                if (git != null) {
                    git.getRepository().close();
                }
            }
        } catch (GitAPIException e) {
            log.error("Failed to perform Git Operation.", e);
        } catch (Exception e) {
            log.error("Failed to perform Clone/Update of Git Repository '" + getRepositoryName() + "'.", e);
        }
    }

    private String getProviderName() {
        return StringUtils.defaultString(provider, PROVIDER_GITHUB).toLowerCase();
    }

    // repository url with the token hidden, for logging
    private String maskedRepositoryUrl() {
        // Replaces every occurrence of the token text, including the copy embedded for GitLab.
        return StringUtils.isEmpty(token) ? repositoryUrl : repositoryUrl.replace(token, "****");
    }

    private void pullUpdates(Git git, CredentialsProvider cp) throws GitAPIException {
        try {
            log.info("Pulling updates from remote repository");
            // The allow and deny calls bracket the network call, and the finally block resets
            // access even when the pull fails.
            ReadyApiTestServerSecurityManager.allowGitOperation();
            PullCommand pullCommand = git.pull()
                    .setProgressMonitor(new TextProgressMonitor())
                    .setCredentialsProvider(cp);
            pullCommand.call();
        } finally {
            ReadyApiTestServerSecurityManager.denyGitOperation();
        }
    }

    /**
     * Looks only at local branches, since names containing "remotes" are skipped. It compares the
     * last "/" segment, so "refs/heads/dev" matches "dev". A listing error returns false, which
     * sends the caller to the branch-creating path.
     */
    private boolean hasBranch(Git git, String branch) {
        try {
            ReadyApiTestServerSecurityManager.allowGitOperation();
            List<Ref> branches = git.branchList().setListMode(ListBranchCommand.ListMode.ALL).call();
            for (Ref ref : branches) {
                if (!ref.getName().contains("remotes")) {
                    String[] parts = ref.getName().split("/");
                    if (parts[parts.length - 1].equals(branch)) {
                        return true;
                    }
                }
            }
            return false;
        } catch (GitAPIException e) {
            log.error("Unable to retrieve remote brand list '{}'.", e.getMessage());
            return false;
        } finally {
            ReadyApiTestServerSecurityManager.denyGitOperation();
        }
    }

    private void checkoutConfiguredBranch(Git git) throws IOException, GitAPIException {
        try {
            // getBranch gives HEAD's short name. Its last segment is compared case-insensitively,
            // so a current "origin/dev" counts as configured branch "dev" and no checkout happens.
            String[] branchName = git.getRepository().getBranch().split("/");
            if (!branchName[branchName.length - 1].equalsIgnoreCase(branch)) {
                log.info("Checking out branch '{}'.", branch);
                if (hasBranch(git, branch)) {
                    ReadyApiTestServerSecurityManager.allowGitOperation();
                    // A clone's local branch has the plain name; a local origin/<branch>, which the
                    // else branch below makes, keeps that name.
                    String localName = git.getRepository().exactRef(Constants.R_HEADS + branch) != null ? branch : "origin/" + branch;
                    git.checkout().setForceRefUpdate(true).setName(localName).call();
                } else {
                    ReadyApiTestServerSecurityManager.allowGitOperation();
                    // Creates a local branch literally named "origin/<branch>", starting at and
                    // tracking the remote-tracking branch of the same name.
                    git.checkout().setCreateBranch(true).setName("origin/" + branch)
                            .setForceRefUpdate(true)
                            .setUpstreamMode(CreateBranchCommand.SetupUpstreamMode.SET_UPSTREAM)
                            .setStartPoint("origin/" + branch).call();
                }
            }
        } finally {
            ReadyApiTestServerSecurityManager.denyGitOperation();
        }
    }

    // the remote config is rewritten unless some remote already points at the repository url
    private void ensureRemoteUrl(Git git) {
        StoredConfig config = git.getRepository().getConfig();
        Set<String> subsections = config.getSubsections(REMOTE_CONFIG_SECTION);
        if (!subsections.isEmpty()) {
            for (String subsection : subsections) {
                // URLs must match exactly, including the credentials embedded for GitLab, or the
                // origin section is rewritten.
                if (config.getString(REMOTE_CONFIG_SECTION, subsection, "url").equals(repositoryUrl)) {
                    return;
                }
            }
        }
        updateRemoteConfig(git);
    }

    private void updateRemoteConfig(Git git) {
        try {
            log.info("Updating remote url to '{}'.", maskedRepositoryUrl());
            StoredConfig config = git.getRepository().getConfig();
            // The old origin section is dropped before the url and the standard fetch spec are
            // written; other remotes stay as they are. save persists the change to the
            // repository's config file.
            config.unsetSection(REMOTE_CONFIG_SECTION, REMOTE_NAME);
            config.setString(REMOTE_CONFIG_SECTION, REMOTE_NAME, "url", repositoryUrl);
            config.setString(REMOTE_CONFIG_SECTION, REMOTE_NAME, "fetch", "+refs/heads/*:refs/remotes/origin/*");
            config.save();
        } catch (IOException e) {
            log.error("Failed to Update the remote settings.", e);
        }
    }

    private Git cloneRepository(Path path, CredentialsProvider cp) throws GitAPIException {
        try {
            log.info("Cloning repository : {}", maskedRepositoryUrl());
            // Fetches all branches and checks out the configured branch directly, so no separate
            // checkout is needed after cloning.
            CloneCommand cloneCommand = new CloneCommand()
                    .setCredentialsProvider(cp)
                    .setDirectory(path.toFile())
                    .setProgressMonitor(new TextProgressMonitor())
                    .setCloneAllBranches(true)
                    .setBranch(this.branch)
                    .setURI(repositoryUrl);
            ReadyApiTestServerSecurityManager.allowGitOperation();
            Git git = cloneCommand.call();
            try {
                // After cloning, lists the remote heads with the same URL and credentials. On
                // failure, the new repository is closed and the exception is passed on to
                // performUpdate, which logs it.
                Git.lsRemoteRepository()
                        .setHeads(true)
                        .setRemote(repositoryUrl)
                        .setCredentialsProvider(cp).call();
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
