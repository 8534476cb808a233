package com.welvitro.ready.util;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helpers for the operating system: its kind, the browser, temporary files.
 */
public class ReadyTools {
    private static final Logger logger = LoggerFactory.getLogger(ReadyTools.class);

    public static boolean isMac() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
    }

    public static boolean isWindows() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
    }

    public static int getIntegerSystemProperty(String name, int defaultValue) {
        return Integer.getInteger(name, defaultValue);
    }

    /**
     * Opens the address in the system's browser; without a desktop it is only logged.
     */
    public static void openURL(String url) {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
            } else {
                logger.info("No browser available to open {}", url);
            }
        } catch (Exception e) {
            logger.error("Failed to open " + url, e);
        }
    }

    public static File createTemporaryDirectory() throws IOException {
        File directory = Files.createTempDirectory("readyapi").toFile();
        deleteOnExit(directory);
        return directory;
    }

    /**
     * Deletes the file, or the directory with all it holds, when the program ends.
     */
    public static void deleteOnExit(File file) {
        Runtime.getRuntime().addShutdownHook(new Thread(() -> FileUtils.deleteQuietly(file)));
    }
}
