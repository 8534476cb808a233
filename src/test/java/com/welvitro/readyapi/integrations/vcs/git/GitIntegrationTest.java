package com.welvitro.readyapi.integrations.vcs.git;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.SoapUICore;
import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.plugins.vcs.ActivationStatus;
import com.eviware.soapui.plugins.vcs.CommitResult;
import com.eviware.soapui.plugins.vcs.VcsBranch;
import com.eviware.soapui.plugins.vcs.VcsLoadSaveSupport;
import com.eviware.soapui.plugins.vcs.VcsUpdate;
import com.eviware.soapui.plugins.vcs.actions.CreateLocalRepositoryAction;
import com.eviware.soapui.plugins.vcs.actions.UpdateProjectFromRemoteVcsRepoAction;
import com.eviware.soapui.support.ConsoleDialogs;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.ui.HistoryAwareDesktop;
import com.eviware.soapui.ui.Navigator;
import com.eviware.soapui.ui.TabbedSoapUIDesktop;
import com.eviware.soapui.ui.desktop.DesktopHistory;
import com.eviware.soapui.ui.desktop.SoapUIDesktop;
import com.eviware.soapui.ui.support.ModelItemDesktopPanel;
import com.welvitro.readyapi.integrations.vcs.git.ui.ConfigureGitPreferencesDialog;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.events.ListenerHandle;
import org.eclipse.jgit.lib.Repository;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GitIntegrationTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final GitIntegration git = GitIntegration.INSTANCE;

    private WsdlProjectPro project(File directory) throws Exception {
        WsdlProjectPro project = new WsdlProjectPro();
        File file = new File(directory, "Shop-soapui-project.xml");
        project.saveIn(file);
        project.setPath(file.getPath());
        return project;
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void creatingALocalRepositoryCommitsTheProjectWithoutError() throws Exception {
        File directory = folder.newFolder("shop");
        WsdlProjectPro project = project(directory);
        project.setComposite(true);
        List<String> errors = new ArrayList<>();
        UISupport.setDialogs(new ConsoleDialogs() {
            @Override
            public void showErrorMessage(String message) {
                errors.add(message);
            }
        });
        try {
            new CreateLocalRepositoryAction(project).actionPerformed(null);
        } finally {
            UISupport.setDialogs(null);
        }
        assertEquals(List.of(), errors);
        assertEquals("Initial commit", git.getProjectHistory(project).get(0).getMessage());
        assertTrue(git.getLocalRepositoryUpdates(project).isEmpty());
    }

    private static JCheckBox checkBox(Container container, String text) {
        for (Component component : container.getComponents()) {
            if (component instanceof JCheckBox && text.equals(((JCheckBox) component).getText())) {
                return (JCheckBox) component;
            }
            if (component instanceof Container) {
                JCheckBox found = checkBox((Container) component, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void configuringAllGitPreferencesStoresEachSettingAndNoneUnderTheConfigureAllBox() throws Exception {
        // The settings are saved, so they go to a file of this test.
        new SoapUICore(folder.newFile("soapui-settings.properties").getPath());
        try {
            SwingUtilities.invokeAndWait(() -> {
                ConfigureGitPreferencesDialog dialog = new ConfigureGitPreferencesDialog();
                checkBox(dialog.buildContent(), "Configure all settings").doClick();
                dialog.updateSettings();
                dialog.dispose();
            });
            assertTrue(ConfigureGitPreferencesDialog.isGitPreferencesEnabled());
            assertNull(SoapUI.getSettings().getString("Configure all settings", null));
        } finally {
            SoapUI.setSoapUICore(null);
        }
    }

    @Test
    public void createCommitDiscardAndSwitchBranchInALocalRepository() throws Exception {
        File directory = folder.newFolder("shop");
        WsdlProjectPro project = project(directory);
        assertFalse(git.isActivatedFor(project));

        assertEquals(ActivationStatus.SUCCESSFUL, git.activateFor(project));
        assertTrue(git.isActivatedFor(project));
        git.commit(git.getLocalRepositoryUpdates(project), "Shared");

        write(new File(directory, "notes.txt"), "one");
        Collection<VcsUpdate> updates = git.getLocalRepositoryUpdates(project);
        assertEquals("[ADDED notes.txt]", updates.toString());
        assertEquals(CommitResult.CommitStatus.SUCCESSFUL, git.commit(updates, "Notes").getCommitStatus());
        assertEquals("Notes", git.getProjectHistory(project).get(0).getMessage());

        write(new File(directory, "notes.txt"), "two");
        write(new File(directory, "draft.txt"), "draft");
        git.revert(git.getLocalRepositoryUpdates(project));
        assertEquals("one", Files.readString(new File(directory, "notes.txt").toPath()));
        assertFalse(new File(directory, "draft.txt").exists());

        try (Git repository = Git.open(directory)) {
            repository.branchCreate().setName("feature").call();
        }
        assertTrue(git.switchBranch(project, new VcsBranch("feature")));
        assertEquals("feature", git.getCurrentBranch(project).getName());
        assertEquals(2, git.getBranchList(project).size());
    }

    /**
     * A repository whose master holds the project with the suites Orders and Billing, and whose
     * feature branch holds it with Orders alone; the project is opened from the file, as a start does.
     */
    private WsdlProjectPro openedProjectOfTwoBranches(File directory) throws Exception {
        WsdlProjectPro project = project(directory);
        project.addNewTestSuite("Orders");
        project.addNewTestSuite("Billing");
        project.save();
        git.activateFor(project);
        git.commit(git.getLocalRepositoryUpdates(project), "Two suites");
        try (Git repository = Git.open(directory)) {
            repository.checkout().setCreateBranch(true).setName("feature").call();
            project.removeTestSuite(project.getTestSuiteByName("Billing"));
            project.save();
            repository.commit().setAll(true).setMessage("Orders alone").call();
            repository.checkout().setName("master").call();
        }
        return new WsdlProjectPro(project.getPath());
    }

    @Test
    public void anUnchangedProjectSavesTheSameBytesSoItsBranchIsSwitchedThereAndBack() throws Exception {
        WsdlProjectPro project = openedProjectOfTwoBranches(folder.newFolder("shop"));

        project.save();
        assertEquals("[]", git.getLocalRepositoryUpdates(project).toString());
        assertTrue(git.switchBranch(project, new VcsBranch("feature")));
        project.reload();
        project.save();
        assertTrue(git.switchBranch(project, new VcsBranch("master")));
    }

    @Test
    public void aReloadAfterSwitchingBranchShowsTheBranchsItemsAndClosesTheEditorsOfRemovedOnes() throws Exception {
        WsdlProjectPro project = openedProjectOfTwoBranches(folder.newFolder("shop"));
        WorkspaceImpl workspace = new WorkspaceImpl(null);
        workspace.addProject(project);
        Navigator navigator = new Navigator(workspace, null, null, null, null);
        SoapUIDesktop desktop = new HistoryAwareDesktop(new TabbedSoapUIDesktop(workspace, null), DesktopHistory.instance());
        desktop.init();
        desktop.showDesktopPanel(new ModelItemDesktopPanel<>(project.getTestSuiteByName("Billing")));

        assertTrue(git.switchBranch(project, new VcsBranch("feature")));
        project.reload();

        assertEquals("[Projects, Project 1, Orders]", Collections.list(((DefaultMutableTreeNode) navigator.getTreeModel().getRoot())
                .breadthFirstEnumeration()).toString());
        assertEquals(0, desktop.getDesktopPanels().length);
    }

    @Test
    public void pushUpdateFromRemoteThroughTheActionAndDisconnect() throws Exception {
        File remote = folder.newFolder("remote.git");
        Git.init().setBare(true).setDirectory(remote).call().close();
        File directory = folder.newFolder("shop");
        WsdlProjectPro project = project(directory);
        git.activateFor(project);
        git.commit(git.getLocalRepositoryUpdates(project), "Shared");
        assertTrue(git.setupRemoteRepository(project, remote.toURI().toString(), null));
        assertEquals(CommitResult.CommitStatus.SUCCESSFUL, git.pushToRemote(project).getCommitStatus());

        File other = new File(folder.getRoot(), "other");
        git.cloneRepository(remote.toURI().toString(), null, other);
        write(new File(other, "notes.txt"), "from elsewhere");
        WsdlProjectPro clone = new WsdlProjectPro();
        clone.setPath(new File(other, "Shop-soapui-project.xml").getPath());
        Collection<VcsUpdate> changes = git.getLocalRepositoryUpdates(clone);
        assertEquals(CommitResult.CommitStatus.SUCCESSFUL, git.commit(changes, "Elsewhere").getCommitStatus());

        assertEquals("[ADDED notes.txt]", git.getRemoteRepositoryUpdates(directory).toString());
        project.setComposite(true);
        WorkspaceImpl workspace = new WorkspaceImpl(null);
        workspace.addProject(project);
        SoapUI.setWorkspace(workspace);
        // The update flag covers the pull's changes to the files, and an update that stops at once
        // (a project that is not composite) leaves it balanced.
        new UpdateProjectFromRemoteVcsRepoAction().perform(new WsdlProjectPro(), null);
        List<Boolean> updatingWhileFilesChange = new ArrayList<>();
        ListenerHandle listener = Repository.getGlobalListenerList()
                .addWorkingTreeModifiedListener(event -> updatingWhileFilesChange.add(VcsLoadSaveSupport.isUpdating()));
        try {
            new UpdateProjectFromRemoteVcsRepoAction().perform(project, null);
        } finally {
            listener.remove();
        }
        assertEquals("from elsewhere", Files.readString(new File(directory, "notes.txt").toPath()));
        assertFalse(updatingWhileFilesChange.isEmpty());
        assertFalse(updatingWhileFilesChange.contains(false));
        assertFalse(VcsLoadSaveSupport.isUpdating());

        assertTrue(git.disconnectFromRemoteRepository(project));
        assertFalse(git.hasRemoteRepository(project));
    }
}
