/*
 * Decides whether a file path may be used for a project: paths inside the project's root directory
 * are checked here, and all others are passed to ValidFilePaths with the same flag.
 */
package com.welvitro.ready.testserver.util;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.welvitro.ready.testserver.ValidFilePaths;

import java.io.File;
import java.io.IOException;

public class ReadyAPITestServerUtils {
    public static final String ADMIN_USERNAME = "admin";
    public static final String USER_ROLE = "USER";

    private ReadyAPITestServerUtils() {
    }

    public static boolean isValidFilePathOrInsideProject(final WsdlProjectPro project, final String filePath) {
        return isValidFilePathOrInsideProject(project, filePath, true);
    }

    public static boolean isValidFilePathOrInsideProject(final WsdlProjectPro project, final String filePath, final boolean throwExceptionIfFileExists) {
        var file = new File(filePath);
        if (project != null && isInsideProject(project, file)) {
            // Inside the project, a false throwExceptionIfFileExists makes any path acceptable;
            // otherwise the file must exist.
            return !throwExceptionIfFileExists || file.exists();
        } else {
            return ValidFilePaths.isValidFilePath(filePath, throwExceptionIfFileExists);
        }
    }

    private static boolean isInsideProject(final WsdlProjectPro project, final File file) {
        try {
            // The trailing separator stops a sibling such as /work/proj2/a.xml from matching root
            // /work/proj, and it excludes the root itself; an IOException counts as outside.
            return file.getCanonicalPath().startsWith(getProjectRootDirectory(project).getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private static File getProjectRootDirectory(final WsdlProjectPro project) {
        var projectFile = new File(project.getPath());
        // A composite project's path is already its directory, while for a single-file project the
        // root is the file's parent.
        return project.isComposite() ? projectFile : projectFile.getParentFile();

    }
}
