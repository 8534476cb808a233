package com.welvitro.ready.db.h2.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eviware.soapui.settings.VersionUpdateSettings;
import com.google.inject.Binder;
import com.google.inject.Guice;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.ReadyApiPaths;
import com.welvitro.ready.db.ReadyApiMigrationModule;
import com.welvitro.ready.db.h2.migration.impl.H2MigrationScriptFileManager;
import com.welvitro.ready.db.h2.migration.impl.ReadyApiMigrationRollbackHandler;
import com.welvitro.ready.ui.migration.H2DriverResolutionMode;
import com.welvitro.ready.ui.migration.H2DriverSource;
import com.welvitro.ready.ui.migration.H2MigrationScriptExecutionManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The start-up check of ReadyApiMigrationModule and the move of old databases into the new
 * directory.
 */
public class H2MigrationTest {
    @Rule
    public TemporaryFolder home = new TemporaryFolder();
    private String userHome;
    private final AtomicInteger prompts = new AtomicInteger();

    @Before
    public void useScratchHome() {
        userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getRoot().getPath());
        ApplicationEnvironment.getSettings().setBoolean(VersionUpdateSettings.H2_MIGRATION_PERFORMED, false);
    }

    @After
    public void restoreHome() {
        System.setProperty("user.home", userHome);
        System.clearProperty(MigrationProperties.IGNORE_MIGRATION.getPropertyName());
    }

    private boolean startAndCheck() {
        Guice.createInjector(new ReadyApiMigrationModule() {
            @Override
            public void bindViewImplementation(Binder binder) {
                binder.bind(H2MigrationStatusView.class).toInstance(prompts::incrementAndGet);
            }
        });
        return ApplicationEnvironment.getSettings().getBoolean(VersionUpdateSettings.H2_MIGRATION_PERFORMED, false);
    }

    private Path oldDatabase() throws Exception {
        Path dir = Files.createDirectories(ReadyApiPaths.relativeToReadyApiDataDir("db"));
        try (Connection connection = DriverManager.getConnection("jdbc:h2:file:" + dir.resolve("readyapi"), "sa", "");
             Statement statement = connection.createStatement()) {
            statement.execute("create table test_run_history (id bigint primary key, name varchar(100))");
            statement.execute("insert into test_run_history values (1, 'old run')");
        }
        return dir;
    }

    @Test
    public void asksOnlyWhileOldDataWaitsForMigration() throws Exception {
        Path oldDir = oldDatabase();
        assertFalse(startAndCheck());
        assertEquals(1, prompts.get());

        System.setProperty(MigrationProperties.IGNORE_MIGRATION.getPropertyName(), "true");
        assertTrue(startAndCheck());
        assertEquals(1, prompts.get());

        System.clearProperty(MigrationProperties.IGNORE_MIGRATION.getPropertyName());
        ApplicationEnvironment.getSettings().setBoolean(VersionUpdateSettings.H2_MIGRATION_PERFORMED, false);
        Path statusFile = Files.createDirectories(ReadyApiPaths.readyApiDatabaseDir()).resolve(H2MigrationScriptFileManager.MIGRATION_STATUS_FILENAME);
        Files.writeString(statusFile, "0");
        assertTrue(startAndCheck());
        assertFalse(Files.exists(statusFile));

        ApplicationEnvironment.getSettings().setBoolean(VersionUpdateSettings.H2_MIGRATION_PERFORMED, false);
        org.apache.commons.io.FileUtils.deleteDirectory(oldDir.toFile());
        assertTrue(startAndCheck());
        assertEquals(1, prompts.get());
    }

    @Test
    public void migratesOldDatabasesWithTheGivenDriver() throws Exception {
        oldDatabase();
        H2MigrationScriptExecutionManager manager = Guice.createInjector(new ReadyApiMigrationModule() {
            @Override
            public void bindViewImplementation(Binder binder) {
                binder.bind(H2MigrationStatusView.class).toInstance(() -> {
                });
                binder.bind(H2MigrationRollbackHandler.class).to(ReadyApiMigrationRollbackHandler.class);
            }
        }).getInstance(H2MigrationScriptExecutionManager.class);
        String driverJar = Path.of(org.h2.Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        manager.setH2DriverSource(new H2DriverSource(H2DriverResolutionMode.PATH_TO_DRIVER, driverJar));
        manager.migrate();

        try (Connection connection = DriverManager.getConnection("jdbc:h2:file:" + ReadyApiPaths.relativeToReadyApiDatabaseDir("readyapi"), "sa", "");
             ResultSet rows = connection.createStatement().executeQuery("select name from test_run_history")) {
            assertTrue(rows.next());
            assertEquals("old run", rows.getString(1));
        }
        assertEquals("0", Files.readString(ReadyApiPaths.relativeToReadyApiDatabaseDir(H2MigrationScriptFileManager.MIGRATION_STATUS_FILENAME)));
        assertTrue(ApplicationEnvironment.getSettings().getBoolean(VersionUpdateSettings.H2_MIGRATION_PERFORMED, false));

        manager.setH2DriverSource(new H2DriverSource(H2DriverResolutionMode.PATH_TO_DRIVER, home.newFile("missing.jar").getPath()));
        manager.migrate();
        assertFalse(Files.exists(ReadyApiPaths.relativeToReadyApiDatabaseDir("readyapi.mv.db")));
    }
}
