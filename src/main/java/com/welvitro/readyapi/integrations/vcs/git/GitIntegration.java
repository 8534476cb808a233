package com.welvitro.readyapi.integrations.vcs.git;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.plugins.vcs.ActivationStatus;
import com.eviware.soapui.plugins.vcs.CommitResult;
import com.eviware.soapui.plugins.vcs.HistoryEntry;
import com.eviware.soapui.plugins.vcs.ImportProjectFromVcsGui;
import com.eviware.soapui.plugins.vcs.VcsBranch;
import com.eviware.soapui.plugins.vcs.VcsIntegration;
import com.eviware.soapui.plugins.vcs.VcsIntegrationException;
import com.eviware.soapui.plugins.vcs.VcsUpdate;
import com.welvitro.readyapi.integrations.vcs.git.auth.Credentials;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.ResetCommand;
import org.eclipse.jgit.api.Status;
import org.eclipse.jgit.api.TransportCommand;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.transport.PushResult;
import org.eclipse.jgit.transport.RemoteRefUpdate;
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Git for composite projects, through JGit: the project's folder (or the folder of its file) is
 * the work tree, "origin" is its remote.
 */
public class GitIntegration implements VcsIntegration {
    public static final GitIntegration INSTANCE = new GitIntegration();
    private static final Logger log = LogManager.getLogger(GitIntegration.class);
    private static final String REMOTE = "origin";
    private final Map<String, Credentials> credentialsByRemote = new ConcurrentHashMap<>();

    static File directoryOf(Project project) {
        return folder(new File(((WsdlProjectPro) project).getPath()));
    }

    /** The folder itself, or the folder of a project file. */
    private static File folder(File path) {
        return path.isFile() ? path.getAbsoluteFile().getParentFile() : path;
    }

    private static Git open(File directory) {
        try {
            return Git.open(folder(directory));
        } catch (Exception e) {
            throw new VcsIntegrationException("No git repository at " + directory, e);
        }
    }

    private <C extends TransportCommand<C, ?>> C withCredentials(C command, Git git) {
        String url = git.getRepository().getConfig().getString("remote", REMOTE, "url");
        Credentials credentials = url == null ? null : credentialsByRemote.get(url);
        if (credentials != null) {
            command.setCredentialsProvider(new UsernamePasswordCredentialsProvider(credentials.getAccessToken(), ""));
        }
        return command;
    }

    @Override
    public ActivationStatus activateFor(WsdlProjectPro project) {
        File directory = directoryOf(project);
        if (isActivatedFor(directory)) {
            return ActivationStatus.SUCCESSFUL;
        }
        // The repository starts empty: the first commit is the caller's.
        try {
            Git.init().setDirectory(directory).call().close();
            return ActivationStatus.SUCCESSFUL;
        } catch (Exception e) {
            log.error("Could not create a git repository in " + directory, e);
            return ActivationStatus.FAILED;
        }
    }

    @Override
    @Deprecated
    public ImportProjectFromVcsGui buildRepositoryDownloadGui(Workspace workspace) {
        throw new UnsupportedOperationException("Projects are cloned with cloneRepository");
    }

    @Override
    public Collection<VcsUpdate> getRemoteRepositoryUpdates(File directory) {
        try (Git git = open(directory)) {
            withCredentials(git.fetch().setRemote(REMOTE), git).call();
            String branch = git.getRepository().getBranch();
            ObjectId remoteTree = git.getRepository().resolve("refs/remotes/" + REMOTE + "/" + branch + "^{tree}");
            ObjectId localTree = git.getRepository().resolve(Constants.HEAD + "^{tree}");
            List<VcsUpdate> updates = new ArrayList<>();
            if (remoteTree == null || remoteTree.equals(localTree)) {
                return updates;
            }
            try (var reader = git.getRepository().newObjectReader()) {
                CanonicalTreeParser oldTree = new CanonicalTreeParser(null, reader, localTree);
                CanonicalTreeParser newTree = new CanonicalTreeParser(null, reader, remoteTree);
                for (DiffEntry diff : git.diff().setOldTree(oldTree).setNewTree(newTree).call()) {
                    updates.add(diff.getChangeType() == DiffEntry.ChangeType.DELETE
                            ? new VcsUpdate(directory, diff.getOldPath(), VcsUpdate.VcsUpdateType.DELETED)
                            : new VcsUpdate(directory, diff.getNewPath(), diff.getChangeType() == DiffEntry.ChangeType.ADD
                            ? VcsUpdate.VcsUpdateType.ADDED : VcsUpdate.VcsUpdateType.MODIFIED));
                }
            }
            return updates;
        } catch (VcsIntegrationException e) {
            throw e;
        } catch (Exception e) {
            throw new VcsIntegrationException("Could not read the remote changes: " + e.getMessage(), e);
        }
    }

    @Override
    public Collection<VcsUpdate> getLocalRepositoryUpdates(WsdlProjectPro project) {
        File directory = directoryOf(project);
        try (Git git = open(directory)) {
            Status status = git.status().call();
            Map<String, VcsUpdate.VcsUpdateType> changes = new LinkedHashMap<>();
            status.getUntracked().forEach(path -> changes.put(path, VcsUpdate.VcsUpdateType.ADDED));
            status.getAdded().forEach(path -> changes.put(path, VcsUpdate.VcsUpdateType.ADDED));
            status.getModified().forEach(path -> changes.put(path, VcsUpdate.VcsUpdateType.MODIFIED));
            status.getChanged().forEach(path -> changes.put(path, VcsUpdate.VcsUpdateType.MODIFIED));
            status.getMissing().forEach(path -> changes.put(path, VcsUpdate.VcsUpdateType.DELETED));
            status.getRemoved().forEach(path -> changes.put(path, VcsUpdate.VcsUpdateType.DELETED));
            List<VcsUpdate> updates = new ArrayList<>();
            changes.forEach((path, type) -> updates.add(new VcsUpdate(directory, path, type)));
            return updates;
        } catch (VcsIntegrationException e) {
            throw e;
        } catch (Exception e) {
            throw new VcsIntegrationException("Could not read the local changes: " + e.getMessage(), e);
        }
    }

    @Override
    public boolean updateFromRemoteRepository(File directory, boolean overwriteUncommittedChanges) {
        try (Git git = open(directory)) {
            if (overwriteUncommittedChanges) {
                git.reset().setMode(ResetCommand.ResetType.HARD).call();
            }
            return withCredentials(git.pull().setRemote(REMOTE), git).call().isSuccessful();
        } catch (Exception e) {
            log.error("Could not update " + directory + " from its remote", e);
            return false;
        }
    }

    /**
     * Commits the changes (all of one repository), then pushes them when the repository has a
     * remote; a failed push leaves a partial result.
     */
    @Override
    public CommitResult commit(Collection<VcsUpdate> updates, String message) {
        if (updates.isEmpty()) {
            return new CommitResult(CommitResult.CommitStatus.FAILED, "Nothing to commit");
        }
        File directory = updates.iterator().next().getRepositoryDirectory();
        try (Git git = open(directory)) {
            for (VcsUpdate update : updates) {
                if (update.getType() == VcsUpdate.VcsUpdateType.DELETED) {
                    git.rm().addFilepattern(update.getRelativePath()).call();
                } else {
                    git.add().addFilepattern(update.getRelativePath()).call();
                }
            }
            RevCommit commit = git.commit().setMessage(message).call();
            if (!hasRemoteRepository(directory)) {
                return new CommitResult(CommitResult.CommitStatus.SUCCESSFUL, "Committed " + commit.getName());
            }
            CommitResult pushed = push(git);
            return pushed.getCommitStatus() == CommitResult.CommitStatus.SUCCESSFUL ? pushed
                    : new CommitResult(CommitResult.CommitStatus.PARTIAL, "Committed " + commit.getName() + "; " + pushed.getResultMessage());
        } catch (Exception e) {
            return new CommitResult(CommitResult.CommitStatus.FAILED, e.getMessage());
        }
    }

    @Override
    public CommitResult pushToRemote(WsdlProjectPro project) {
        try (Git git = open(directoryOf(project))) {
            return push(git);
        }
    }

    private CommitResult push(Git git) {
        try {
            for (PushResult result : withCredentials(git.push().setRemote(REMOTE), git).call()) {
                for (RemoteRefUpdate update : result.getRemoteUpdates()) {
                    if (update.getStatus() != RemoteRefUpdate.Status.OK && update.getStatus() != RemoteRefUpdate.Status.UP_TO_DATE) {
                        return new CommitResult(CommitResult.CommitStatus.FAILED, "Push refused: " + update.getStatus());
                    }
                }
            }
            return new CommitResult(CommitResult.CommitStatus.SUCCESSFUL, "Pushed to " + REMOTE);
        } catch (Exception e) {
            return new CommitResult(CommitResult.CommitStatus.FAILED, "Push failed: " + e.getMessage());
        }
    }

    /**
     * Gives modified and deleted files back their committed content and removes added ones.
     */
    @Override
    public void revert(Collection<VcsUpdate> updates) throws VcsIntegrationException {
        for (VcsUpdate update : updates) {
            try (Git git = open(update.getRepositoryDirectory())) {
                if (update.getType() == VcsUpdate.VcsUpdateType.ADDED) {
                    git.rm().setCached(true).addFilepattern(update.getRelativePath()).call();
                    new File(update.getRepositoryDirectory(), update.getRelativePath()).delete();
                } else {
                    git.reset().addPath(update.getRelativePath()).call();
                    git.checkout().addPath(update.getRelativePath()).call();
                }
            } catch (VcsIntegrationException e) {
                throw e;
            } catch (Exception e) {
                throw new VcsIntegrationException("Could not discard " + update.getRelativePath() + ": " + e.getMessage(), e);
            }
        }
    }

    @Override
    public Set<String> getAvailableTags(WsdlProjectPro project) throws VcsIntegrationException {
        try (Git git = open(directoryOf(project))) {
            Set<String> tags = new TreeSet<>();
            for (Ref tag : git.tagList().call()) {
                tags.add(Repository.shortenRefName(tag.getName()));
            }
            return tags;
        } catch (VcsIntegrationException e) {
            throw e;
        } catch (Exception e) {
            throw new VcsIntegrationException("Could not list the tags: " + e.getMessage(), e);
        }
    }

    @Override
    public void createTag(WsdlProjectPro project, String tagName) {
        try (Git git = open(directoryOf(project))) {
            git.tag().setName(tagName).call();
        } catch (Exception e) {
            log.error("Could not create tag " + tagName, e);
        }
    }

    @Override
    public List<HistoryEntry> getProjectHistory(WsdlProjectPro project) {
        List<HistoryEntry> history = new ArrayList<>();
        try (Git git = open(directoryOf(project))) {
            for (RevCommit commit : git.log().call()) {
                history.add(new HistoryEntry(commit.getName(), commit.getAuthorIdent().getName(), commit.getFullMessage(),
                        commit.getAuthorIdent().getWhen()));
            }
        } catch (Exception e) {
            log.error("Could not read the history of " + project.getName(), e);
        }
        return history;
    }

    @Override
    public List<VcsBranch> getBranchList(WsdlProjectPro project) {
        List<VcsBranch> branches = new ArrayList<>();
        try (Git git = open(directoryOf(project))) {
            for (Ref branch : git.branchList().call()) {
                branches.add(new VcsBranch(Repository.shortenRefName(branch.getName())));
            }
        } catch (Exception e) {
            log.error("Could not list the branches of " + project.getName(), e);
        }
        return branches;
    }

    @Override
    public boolean switchBranch(WsdlProjectPro project, VcsBranch branch) {
        try (Git git = open(directoryOf(project))) {
            git.checkout().setName(branch.getName()).call();
            return true;
        } catch (Exception e) {
            log.error("Could not switch to branch " + branch.getName(), e);
            return false;
        }
    }

    @Override
    public boolean isActivatedFor(File directory) {
        return directory != null && new File(folder(directory), Constants.DOT_GIT).exists();
    }

    @Override
    public boolean isActivatedFor(Project project) {
        return project instanceof WsdlProjectPro && ((WsdlProjectPro) project).getPath() != null && isActivatedFor(directoryOf(project));
    }

    @Override
    public String getName() {
        return "git";
    }

    @Override
    public String getDescription() {
        return "Enables git integration";
    }

    @Override
    public boolean setupRemoteRepository(WsdlProjectPro project, String repositoryIdentifier, Credentials credentials) {
        try (Git git = open(directoryOf(project))) {
            git.remoteAdd().setName(REMOTE).setUri(new org.eclipse.jgit.transport.URIish(repositoryIdentifier)).call();
            if (credentials != null) {
                credentialsByRemote.put(repositoryIdentifier, credentials);
            }
            String branch = git.getRepository().getBranch();
            git.getRepository().getConfig().setString("branch", branch, "remote", REMOTE);
            git.getRepository().getConfig().setString("branch", branch, "merge", Constants.R_HEADS + branch);
            git.getRepository().getConfig().save();
            return true;
        } catch (Exception e) {
            log.error("Could not set the remote repository " + repositoryIdentifier, e);
            return false;
        }
    }

    @Override
    public boolean hasRemoteRepository(WsdlProjectPro project) {
        return hasRemoteRepository(directoryOf(project));
    }

    @Override
    public boolean hasRemoteRepository(File file) {
        try (Git git = open(file)) {
            return git.getRepository().getConfig().getSubsections("remote").contains(REMOTE);
        } catch (VcsIntegrationException e) {
            return false;
        }
    }

    @Override
    public VcsBranch getCurrentBranch(WsdlProjectPro project) {
        try (Git git = open(directoryOf(project))) {
            return new VcsBranch(git.getRepository().getBranch());
        } catch (Exception e) {
            log.error("Could not read the branch of " + project.getName(), e);
            return null;
        }
    }

    @Override
    public boolean disconnectFromRemoteRepository(WsdlProjectPro project) {
        try (Git git = open(directoryOf(project))) {
            git.remoteRemove().setRemoteName(REMOTE).call();
            return true;
        } catch (Exception e) {
            log.error("Could not disconnect " + project.getName() + " from its remote", e);
            return false;
        }
    }

    @Override
    public void cloneRepository(String cloneString, Credentials credentials, File targetLocation) {
        try {
            var clone = Git.cloneRepository().setURI(cloneString).setDirectory(targetLocation);
            if (credentials != null) {
                credentialsByRemote.put(cloneString, credentials);
                clone.setCredentialsProvider(new UsernamePasswordCredentialsProvider(credentials.getAccessToken(), ""));
            }
            clone.call().close();
        } catch (Exception e) {
            throw new VcsIntegrationException("Could not clone " + cloneString + ": " + e.getMessage(), e);
        }
    }
}
