package com.welvitro.ready.ui.migration;

import com.google.inject.Inject;
import com.welvitro.ready.core.ReadyApiPaths;
import com.welvitro.ready.db.h2.migration.H2DatabaseExtension;
import com.welvitro.ready.db.h2.migration.H2MigrationConfigurationManager;
import com.welvitro.ready.db.h2.migration.H2MigrationRollbackHandler;
import com.welvitro.ready.db.h2.migration.impl.H2MigrationScriptFileManager;
import com.welvitro.ready.db.h2.migration.impl.ReadyApiLegacyDatabaseDirectoryManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Optional;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;

/**
 * Moves the old test history and dashboard databases into the new database directory: each old
 * file is written out as an SQL script by the H2 driver that wrote it, and the script is run into
 * a new database by the current driver. A failure removes what was migrated.
 */
public class H2MigrationScriptExecutionManager {

    /**
     * The last driver that reads both old file formats.
     */
    static final String DRIVER_DOWNLOAD_URL = "https://repo1.maven.org/maven2/com/h2database/h2/1.4.200/h2-1.4.200.jar";
    private static final String USER = "sa";
    private static final String PASSWORD = "";

    private final H2MigrationConfigurationManager configurationManager;
    private final H2MigrationRollbackHandler rollbackHandler;
    private final ReadyApiLegacyDatabaseDirectoryManager legacyDirectoryManager;
    private final H2MigrationScriptFileManager scriptFileManager;
    private H2DriverSource h2DriverSource;
    private Consumer<String> logListener = message -> {
    };
    private Runnable onSuccessListener = () -> {
    };
    private Consumer<String> onFailureListener = message -> {
    };

    @Inject
    public H2MigrationScriptExecutionManager(H2MigrationConfigurationManager configurationManager,
                                             H2MigrationRollbackHandler rollbackHandler,
                                             ReadyApiLegacyDatabaseDirectoryManager legacyDirectoryManager,
                                             H2MigrationScriptFileManager scriptFileManager) {
        this.configurationManager = configurationManager;
        this.rollbackHandler = rollbackHandler;
        this.legacyDirectoryManager = legacyDirectoryManager;
        this.scriptFileManager = scriptFileManager;
    }

    public H2MigrationConfigurationManager getConfigurationManager() {
        return configurationManager;
    }

    public void setH2DriverSource(H2DriverSource h2DriverSource) {
        this.h2DriverSource = h2DriverSource;
    }

    public void setLogListener(Consumer<String> logListener) {
        this.logListener = logListener;
    }

    public void setOnSuccessListener(Runnable onSuccessListener) {
        this.onSuccessListener = onSuccessListener;
    }

    public void setOnFailureListener(Consumer<String> onFailureListener) {
        this.onFailureListener = onFailureListener;
    }

    /**
     * Runs the migration on its own thread; the listeners are called on the Swing event thread.
     */
    public void start() {
        Thread thread = new Thread(this::migrate, "h2-migration");
        thread.setDaemon(true);
        thread.start();
    }

    public void migrate() {
        try {
            Driver oldDriver = loadDriver(resolveDriverJar());
            Path targetDir = ReadyApiPaths.ensureExistsAndCanWrite(ReadyApiPaths.readyApiDatabaseDir());
            for (File oldFile : oldDatabaseFiles()) {
                migrate(oldDriver, oldFile, targetDir);
            }
            Files.writeString(scriptFileManager.getMigrationFile().toPath(), "0");
            configurationManager.setMigrationPerformed();
            log("Migration finished");
            SwingUtilities.invokeLater(onSuccessListener);
        } catch (Exception e) {
            rollbackHandler.rollback();
            String message = e.getMessage() != null ? e.getMessage() : e.toString();
            log("Migration failed: " + message);
            SwingUtilities.invokeLater(() -> onFailureListener.accept(message));
        }
    }

    private void migrate(Driver oldDriver, File oldFile, Path targetDir) throws Exception {
        boolean legacy = oldFile.getName().endsWith(H2DatabaseExtension.LEGACY.getName());
        String extension = legacy ? H2DatabaseExtension.LEGACY.getName() : H2DatabaseExtension.MODERN.getName();
        String name = oldFile.getName().substring(0, oldFile.getName().length() - extension.length());
        Path script = Files.createTempFile(name, ".sql");
        try {
            log("Exporting " + oldFile);
            Properties credentials = new Properties();
            credentials.setProperty("user", USER);
            credentials.setProperty("password", PASSWORD);
            String oldUrl = "jdbc:h2:file:" + new File(oldFile.getParentFile(), name).getAbsolutePath()
                    + ";IFEXISTS=TRUE" + (legacy ? ";MV_STORE=FALSE" : "");
            try (Connection connection = oldDriver.connect(oldUrl, credentials);
                 PreparedStatement statement = connection.prepareStatement("SCRIPT TO ?")) {
                statement.setString(1, script.toString());
                statement.execute();
            }
            log("Importing into " + targetDir.resolve(name));
            try (Connection connection = DriverManager.getConnection("jdbc:h2:file:" + targetDir.resolve(name), USER, PASSWORD);
                 PreparedStatement statement = connection.prepareStatement("RUNSCRIPT FROM ?")) {
                statement.setString(1, script.toString());
                statement.execute();
            }
        } finally {
            Files.deleteIfExists(script);
        }
    }

    private File[] oldDatabaseFiles() throws IOException {
        try (Stream<Path> files = Files.list(legacyDirectoryManager.getDirectoryPath())) {
            return files.map(Path::toFile)
                    .filter(file -> file.getName().endsWith(H2DatabaseExtension.LEGACY.getName())
                            || file.getName().endsWith(H2DatabaseExtension.MODERN.getName()))
                    .toArray(File[]::new);
        }
    }

    private Path resolveDriverJar() throws IOException {
        switch (h2DriverSource.getMode()) {
            case PATH_TO_DRIVER:
                return Path.of(h2DriverSource.getPath());
            case PREVIOUS_READY_API:
                try (Stream<Path> files = Files.walk(Path.of(h2DriverSource.getPath()))) {
                    Optional<Path> jar = files.filter(file -> file.getFileName().toString().matches("h2-.*\\.jar")).findFirst();
                    return jar.orElseThrow(() -> new IOException("No H2 driver found in " + h2DriverSource.getPath()));
                }
            default:
                log("Downloading " + DRIVER_DOWNLOAD_URL);
                Path jar = Files.createTempFile("h2-driver", ".jar");
                try (InputStream in = new URL(DRIVER_DOWNLOAD_URL).openStream()) {
                    Files.copy(in, jar, StandardCopyOption.REPLACE_EXISTING);
                }
                return jar;
        }
    }

    /**
     * The jar gets a loader of its own, so its driver classes do not meet the current driver's.
     */
    private Driver loadDriver(Path jar) throws Exception {
        log("Using H2 driver " + jar);
        URLClassLoader loader = new URLClassLoader(new URL[]{jar.toUri().toURL()}, ClassLoader.getPlatformClassLoader());
        return (Driver) Class.forName("org.h2.Driver", true, loader).getDeclaredConstructor().newInstance();
    }

    private void log(String message) {
        SwingUtilities.invokeLater(() -> logListener.accept(message));
    }
}
