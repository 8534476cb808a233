/*
 * Decides whether a file path may be used by a test server project: a file inside the project's
 * root folder only has to exist, and any other path goes to GuiceResourceProvider's own path
 * check. Also holds the shared admin account name, password and user role values.
 */
package com.welvitro.ready.testserver.util;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.welvitro.ready.testserver.GuiceResourceProvider;

import java.io.File;
import java.io.IOException;

/**
 * Manages test server global util methods
 */
public class ReadyAPITestServerUtils {
    public static final String ADMIN_USERNAME = "admin";
    public static final String ADMIN_PASSWORD = "<ADMIN_PASSWORD>";
    public static final String USER_ROLE = "USER";

    private ReadyAPITestServerUtils() {
        // utility class, no way to instantiate
    }

    /**
     * A null project, or a file outside its root, always falls through to
     * GuiceResourceProvider.isValidFilePath.
     */
    public static boolean isValidFilePathOrInsideProject(WsdlProjectPro project, String filePath) {
        File file = new File(filePath);
        if (project != null && isInsideProject(project, file)) {
            return file.exists();
        }

        return GuiceResourceProvider.isValidFilePath(filePath);
    }

    private static boolean isInsideProject(WsdlProjectPro project, File file) {
        try {
            // Canonical paths resolve ".." and links. The appended separator stops "/p/app" from
            // matching a root of "/p/ap", and it means the root folder itself does not count as
            // inside.
            return file.getCanonicalPath().startsWith(getProjectRoot(project).getCanonicalPath() + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside, so the general path check decides.
            return false;
        }
    }

    private static File getProjectRoot(WsdlProjectPro project) {
        File projectFile = new File(project.getPath());

        // A composite project's path is already its folder; a single-file project's root is the
        // folder holding that file.
        return project.isComposite() ? projectFile : projectFile.getParentFile();
    }
}
