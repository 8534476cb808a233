package com.welvitro.ready.ui;

import com.welvitro.ready.core.ReadyApiCoreModule;
import static com.welvitro.ready.ui.migration.H2MigrationDialogsTest.click;
import static com.welvitro.ready.ui.migration.H2MigrationDialogsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.SoapUIProCore;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.settings.VersionUpdateSettings;
import com.eviware.soapui.support.ConsoleDialogs;
import com.eviware.soapui.support.UISupport;
import com.google.inject.Injector;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.ReadyApiPaths;
import com.welvitro.ready.db.init.SchemaVersionChecker;
import com.welvitro.ready.starterpage.StarterPageModule;
import com.welvitro.ready.ui.actions.file.ExitAction;
import com.welvitro.ready.ui.swing.SwingReadyApiUi;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import liquibase.Liquibase;
import liquibase.Scope;
import liquibase.SingletonScopeManager;
import liquibase.database.jvm.JdbcConnection;
import liquibase.resource.ClassLoaderResourceAccessor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReadyApiMainTest {
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @Test
    public void startShowsTheMainWindowOnTheWorkspaceThatExitSaves() throws Exception {
        File workspaceFile = new File(home.getRoot(), "workspace.xml");
        SoapUI.getSettings().setString(ReadyApiMain.WORKSPACE_SETTING, workspaceFile.getPath());
        ReadyApiMain.openWorkspace();
        Injector injector = ReadyApiMain.createInjector(Collections.emptyList());
        ReadyApiMain.start(injector);
        ReadyApiUi ui = injector.getInstance(ReadyApiUi.class);
        ui.runReadyApi();

        JFrame window = ((SwingReadyApiUi) ui).getMainWindow();
        try {
            assertTrue(window.isShowing());
            assertTrue(window.getTitle().startsWith(ReadyApiCoreModule.READY_API_NAME));

            // Exit saves the projects (the user says yes), the workspace and the settings, then ends;
            // a new project without a file (as the quick-create wizards make) asks where to save it.
            SoapUI.getWorkspace().createProject("Orders", home.newFile("orders.xml"));
            SoapUI.getWorkspace().createProject("Accounts", null);
            UISupport.setDialogs(new ConsoleDialogs() {
                @Override
                public Boolean confirmOrCancel(String question, String title) {
                    return Boolean.TRUE;
                }
            });
            AtomicBoolean shutdown = new AtomicBoolean();
            FutureTask<Void> exit = startExit(shutdown);
            approveFileChooser("Save", new File(home.getRoot(), "accounts.xml"));
            exit.get(1, TimeUnit.MINUTES);
            assertTrue(shutdown.get());
        } finally {
            UISupport.setDialogs(null);
            window.dispose();
        }

        // The next start reads the settings file and opens the workspace with its project.
        new SoapUIProCore(injector, true, null, null);
        ReadyApiMain.openWorkspace();
        assertEquals(workspaceFile.getPath(), SoapUI.getWorkspace().getPath());
        assertEquals("Orders", SoapUI.getWorkspace().getProjectAt(0).getName());
        assertEquals("Accounts", SoapUI.getWorkspace().getProjectAt(1).getName());
    }

    @Test
    public void cancelInAProjectsSaveDialogStopsTheExitAndKeepsTheProject() throws Exception {
        SoapUI.getSettings().setString(ReadyApiMain.WORKSPACE_SETTING, new File(home.getRoot(), "workspace.xml").getPath());
        ReadyApiMain.openWorkspace();
        Project project = SoapUI.getWorkspace().createProject("Pets", null);
        UISupport.setDialogs(new ConsoleDialogs() {
            @Override
            public Boolean confirmOrCancel(String question, String title) {
                return Boolean.TRUE;
            }
        });
        try {
            AtomicBoolean shutdown = new AtomicBoolean();
            FutureTask<Void> exit = startExit(shutdown);
            approveFileChooser("Save", null);
            exit.get(1, TimeUnit.MINUTES);
            assertFalse(shutdown.get());
            assertEquals(project, SoapUI.getWorkspace().getProjectAt(0));
        } finally {
            UISupport.setDialogs(null);
        }
    }

    /** Runs Exit in a thread of its own, with a desktop that notes its shutdown. */
    private static FutureTask<Void> startExit(AtomicBoolean shutdown) {
        FutureTask<Void> exit = new FutureTask<>(() -> new ExitAction(() -> new ReadyApiUi() {
            public void runReadyApi() {
            }

            public void shutdown(boolean relaunch) {
                shutdown.set(true);
            }

            public boolean isViewComponentVisible(String componentName) {
                return true;
            }
        }).actionPerformed(null), null);
        new Thread(exit).start();
        return exit;
    }

    /** Waits for the file chooser whose approve button has the text, and approves the file in it (cancels it for none). */
    private static void approveFileChooser(String approveText, File file) throws Exception {
        AbstractButton approve = null;
        for (int i = 0; i < 100 && approve == null; i++) {
            Thread.sleep(100);
            approve = find(button -> approveText.equals(button.getText()));
        }
        JFileChooser chooser = (JFileChooser) SwingUtilities.getAncestorOfClass(JFileChooser.class, approve);
        SwingUtilities.invokeAndWait(() -> {
            if (file == null) {
                chooser.cancelSelection();
                return;
            }
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    @Test
    public void startMovesAnOlderDatabaseIntoTheNewOneBeforeItsSchemaCheck() throws Exception {
        String userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getRoot().getPath());
        ApplicationEnvironment.getSettings().setBoolean(VersionUpdateSettings.H2_MIGRATION_PERFORMED, false);
        try {
            Path oldDir = Files.createDirectories(ReadyApiPaths.relativeToReadyApiDataDir("db"));
            try (Connection connection = DriverManager.getConnection("jdbc:h2:file:" + oldDir.resolve("readyapi"), "sa", "")) {
                new Liquibase("db-changelog.xml", new ClassLoaderResourceAccessor(), new JdbcConnection(connection)).update("");
                connection.createStatement().execute("insert into test_run_history (name) values ('old run')");
                connection.commit();
            }
            // The starter page's screen is built with the injector and opens the databases.
            FutureTask<Injector> start = new FutureTask<>(() -> ReadyApiMain.createInjector(List.of(new StarterPageModule())));
            new Thread(start).start();

            click(button -> "UPGRADE_WITH_MIGRATION".equals(button.getActionCommand()));
            click(button -> "PATH_TO_DRIVER".equals(button.getActionCommand()));
            click(button -> "Browse".equals(button.getText()));
            approveFileChooser("Open", new File(org.h2.Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
            click(button -> "Upgrade, migrate data".equals(button.getText()) && button.isEnabled());
            click(button -> "OK".equals(button.getText()));
            click(button -> "Continue".equals(button.getText()));
            Injector injector = start.get(2, TimeUnit.MINUTES);

            assertTrue(injector.getInstance(SchemaVersionChecker.class).isCompatibleWithSchema());
            try (Connection connection = DriverManager.getConnection("jdbc:h2:file:" + ReadyApiPaths.relativeToReadyApiDatabaseDir("readyapi"), "sa", "");
                 ResultSet rows = connection.createStatement().executeQuery("select name from test_run_history")) {
                assertTrue(rows.next());
                assertEquals("old run", rows.getString(1));
            }
        } finally {
            System.setProperty("user.home", userHome);
        }
    }

    @Test
    public void theSchemaChecksOfTheStartRunLiquibaseInScopesOfTheirOwnThreads() throws Exception {
        // Liquibase's own scope manager, one scope for all threads, as a new program has it.
        Scope.setScopeManager(new SingletonScopeManager());
        ReadyApiMain.createInjector(Collections.emptyList());

        Scope.child("check", "test history", () -> {
            FutureTask<Object> otherCheck = new FutureTask<>(() -> Scope.getCurrentScope().get("check", Object.class));
            new Thread(otherCheck).start();
            assertNull(otherCheck.get());
        });
    }
}
