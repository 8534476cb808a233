/*
 * Maps a project id to a per-project directory named ts_project_<id> under java.io.tmpdir, builds
 * file paths inside it, and deletes it recursively.
 */
package com.welvitro.ready.testserver.resource.files;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TempFiles {
    private static final String TEMP_DIR_PREFIX = "ts_project_";
    private static Logger LOG = LoggerFactory.getLogger(TempFiles.class);

    private TempFiles() {
    }

    public static String getFileName(String path) {
        return new File(path).getName();
    }

    /**
     * Keeps only the last path element of name, so projectId "42" with name "x/p.xml" gives
     * <tmpdir>/ts_project_42/p.xml.
     */
    public static String createFileName(String projectId, String name) {
        File file = new File(createTempDirectory(projectId), getFileName(name));
        return file.getPath();
    }

    public static void deleteFiles(String projectId) {
        File tempDir = createTempDirectory(projectId);
        try {
            // Removes the directory and everything in it. An IOException is only logged at debug
            // level, so callers never see a failed delete.
            FileUtils.deleteDirectory(tempDir);
        } catch (IOException e) {
            LOG.debug(e.getMessage());
        }
    }

    /**
     * Only builds the path; nothing is created on disk here.
     */
    public static File createTempDirectory(String projectId) {
        String property = System.getProperty("java.io.tmpdir");
        return new File(property, TEMP_DIR_PREFIX + projectId);
    }
}
