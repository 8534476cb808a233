package com.welvitro.ready.core;

import com.google.common.io.Files;

import java.io.File;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.CodeSource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates paths for ReadyApi's local storage and others
 *
 */
public class ReadyApiPaths {
    public static final String READY_API_HOME_DIR = ".readyapi";
    public static final String READY_API_DATABASE_DIR = "database";
    static Logger logger = LoggerFactory.getLogger(ReadyApiPaths.class);

    /**
     * Ensures that the specified path exists and is writeable. If not, creates the file system object and checks again.
     */
    public static Path ensureExistsAndCanWrite(Path pathToCheck) {
        // An existing path passes whether it is a file or a directory; only writability is checked
        // afterwards.
        Path result = ensureExists(pathToCheck);
        File file = result.toFile();
        if (!file.canWrite()) {
            throw new RuntimeException("Cannot create or write to local storage at: " + file );
        }
        return result;
    }

    /**
     * Ensures that the specified path exists. If not, tries to create the file system object.
     */
    public static Path ensureExists(Path pathToCheck) {
        File file = pathToCheck.toFile();
        boolean result = true;
        // mkdirs also creates every missing parent, and an already existing path keeps the result
        // true.
        if (!file.exists()) {
            result = file.mkdirs();
        }
        if (!result) {
            throw new RuntimeException("Cannot create local storage at: " + file );
        }
        return pathToCheck;
    }

    /**
     * This provides a path to the directory that ReadyAPI can use to store any data. If {@code user.home} directory
     * is not accessible, a temporary directory will be created.
     */
    public static Path readyApiDataDir() {
        String userHomeDir = System.getProperty("user.home");

        //user.home not available - data is stored in a temp dir
        if (userHomeDir == null) {
            // Each call makes a new temp directory, so the location differs between calls, and the
            // returned .readyapi child is neither created nor checked here.
            return Files.createTempDir().toPath().resolve(READY_API_HOME_DIR);
        }

        return ensureExistsAndCanWrite(Paths.get(userHomeDir, READY_API_HOME_DIR));
    }

    /**
     * Returns a relative path to the location of the ReadyAPI data dir - it won't make sure it exists though.
     */
    public static Path relativeToReadyApiDataDir(String first, String... more) {
        // Parts are joined with the platform separator, e.g. ("logs", "a.txt") gives logs/a.txt
        // under the data dir; an absolute first part replaces the data dir entirely.
        Path path = Paths.get(first, more);
        return readyApiDataDir().resolve(path);
    }

    /**
     * The directory of the product database, "database" under the data dir; it is created when
     * missing.
     */
    public static Path readyApiDatabaseDir() {
        return ensureExistsAndCanWrite(readyApiDataDir().resolve(READY_API_DATABASE_DIR));
    }

    /**
     * Returns a path under the database dir - it won't make sure the path exists though.
     */
    public static Path relativeToReadyApiDatabaseDir(String first, String... more) {
        return readyApiDatabaseDir().resolve(Paths.get(first, more));
    }

    /**
     * Should return the path to soapui.home - in a deployed app it's generally set. In development environment
     * we will set it to be the bin dir of the ready-api-installer-builder.
     *
     * If it can't be determined returns a directory of ".", which will be the current directory when started from command line
     */
    public static Path readyApiHomeDir() {
        String readyApiHome = System.getProperty("soapui.home");

        if (readyApiHome == null) {
            //guess the home dir when running from IntelliJ
            try {
                // defaultString turns a missing class path into an empty string, so contains()
                // cannot throw.
                String classPath = StringUtils.defaultString(System.getProperty("java.class.path"));
                if (classPath.contains("idea_rt.jar")) {
                    CodeSource source = ReadyApiPaths.class.getProtectionDomain().getCodeSource();
                    if (source != null) {
                        URL location = source.getLocation();
                        // Walks three levels up from the code source, e.g. from
                        // repo/module/target/classes to repo.
                        File file = new File(location.getFile()).getParentFile().getParentFile().getParentFile();
                        file = new File(file, "ready-api-installer/ready-api-installer-builder/src/dist/bin");
                        if (file.exists()) {
                            readyApiHome = file.getAbsolutePath();
                            logger.warn("System property 'soapui.home' is not set! Looks like you are launching from IntelliJ IDEA " +
                                    "so using this directory instead: {}", file);
                            // Stored so later calls and other readers of soapui.home skip this
                            // guess.
                            System.setProperty("soapui.home", readyApiHome);
                        }
                    }
                }
            } catch (Exception e) {
                logger.error("Error trying to guess soapui.home", e);
            }
        }

        if (readyApiHome == null) {
            // Left relative, so it resolves against the JVM working directory.
            File currentDir = new File(".");
            logger.warn("System property 'soapui.home' is not set! Using this directory instead: {}", currentDir);
            return currentDir.toPath();
        } else {
            // The home dir is created if missing but not checked for writability.
            return ensureExists(Paths.get(readyApiHome));
        }
    }

    /**
     * For the sake of consistency, this is available - but this just returns readyApiHomeDir().resolve(relativePath)
     */
    public static Path relativeToReadyApiHomeDir(String first, String... more) {
        Path path = Paths.get(first, more);
        return readyApiHomeDir().resolve(path);
    }

    /**
     * Returns the absolute path of the specified path
     */
    public static String absolutePath(Path path) {
        // A relative path is resolved against the JVM working directory.
        return path.toFile().getAbsolutePath();
    }

}
