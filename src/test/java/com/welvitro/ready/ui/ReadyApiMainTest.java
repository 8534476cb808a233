package com.welvitro.ready.ui;

import com.welvitro.ready.core.ReadyApiCoreModule;
import static com.welvitro.ready.ui.migration.H2MigrationDialogsTest.click;
import static com.welvitro.ready.ui.migration.H2MigrationDialogsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eviware.soapui.settings.VersionUpdateSettings;
import com.google.inject.Injector;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.ReadyApiPaths;
import com.welvitro.ready.db.init.SchemaVersionChecker;
import com.welvitro.ready.starterpage.StarterPageModule;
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

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import liquibase.Liquibase;
import liquibase.database.jvm.JdbcConnection;
import liquibase.resource.ClassLoaderResourceAccessor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReadyApiMainTest {
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @Test
    public void startBuildsTheInjectorAndShowsTheMainWindow() throws Exception {
        Injector injector = ReadyApiMain.createInjector(Collections.emptyList());
        ReadyApiMain.start(injector);
        ReadyApiUi ui = injector.getInstance(ReadyApiUi.class);
        ui.runReadyApi();

        JFrame window = ((SwingReadyApiUi) ui).getMainWindow();
        try {
            assertTrue(window.isShowing());
            assertTrue(window.getTitle().startsWith(ReadyApiCoreModule.READY_API_NAME));
        } finally {
            window.dispose();
        }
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
            AbstractButton open = null;
            for (int i = 0; i < 100 && open == null; i++) {
                Thread.sleep(100);
                open = find(button -> "Open".equals(button.getText()));
            }
            JFileChooser chooser = (JFileChooser) SwingUtilities.getAncestorOfClass(JFileChooser.class, open);
            File driverJar = new File(org.h2.Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            SwingUtilities.invokeAndWait(() -> {
                chooser.setSelectedFile(driverJar);
                chooser.approveSelection();
            });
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
}
