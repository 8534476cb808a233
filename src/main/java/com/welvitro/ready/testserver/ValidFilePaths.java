/*
 * Decides whether a file path lies inside the directories allowed by configuration. The
 * constructor builds read permissions from the allowed paths, registers on the event bus and
 * publishes itself as the static instance that the static check reads. A configuration update
 * rebuilds the list, and the object must be constructed before isValidFilePath is called.
 */
package com.welvitro.ready.testserver;

import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.testserver.config.TestServerConfiguration;
import com.welvitro.ready.testserver.server.ConfigurationUpdatedMessage;

import java.io.File;
import java.io.FilePermission;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import net.engio.mbassy.listener.Handler;

import org.apache.commons.lang3.StringUtils;

public class ValidFilePaths {

    private List<FilePermission> filePermissions;
    private static ValidFilePaths instance;
    private final TestServerConfiguration configuration;

    @Inject
    public ValidFilePaths(TestServerConfiguration configuration) {
        this.configuration = configuration;
        filePermissions = loadFilePermissions();
        EventBus.getEventBus().register(this);
        instance = this;
    }

    /**
     * Null or empty paths are rejected. With shouldExist true, a path inside an allowed directory
     * still fails when no file exists there.
     */
    public static boolean isValidFilePath(String testFilePath, boolean shouldExist) {
        if (StringUtils.isEmpty(testFilePath)) return false;

        FilePermission testPermission = new FilePermission(testFilePath, "read");
        for (FilePermission filePermission : instance.filePermissions) {
            if (filePermission.implies(testPermission)) {
                return !shouldExist || new File(testFilePath).exists();
            }
        }
        return false;
    }

    private List<FilePermission> loadFilePermissions() {
        List<String> allowedPaths = configuration.getAllowedFilePaths();
        List<FilePermission> filePermissions = new ArrayList<>(allowedPaths.size() * 2);
        for (String allowedPath : allowedPaths) {
            String path = allowedPath.trim();
            filePermissions.add(new FilePermission(path, "read"));
            // Each allowed path yields two permissions: the path itself and, through the trailing
            // "-", everything below it recursively. For example, "/data" admits both "/data" and
            // "/data/x/y.xml".
            filePermissions.add(new FilePermission(path + File.separator + "-", "read"));
        }
        return filePermissions;
    }

    @Handler
    private void onConfigurationUpdated(ConfigurationUpdatedMessage event) {
        filePermissions = loadFilePermissions();
    }
}
