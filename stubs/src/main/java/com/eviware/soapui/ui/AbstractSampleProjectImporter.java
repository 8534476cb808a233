// Stand-in for the functional-test platform's sample project importer: copies a sample project file
// from the class path to the user's folder, imports it into the workspace and shows it in the module
// (no part holds the platform).
package com.eviware.soapui.ui;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.support.UISupport;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public abstract class AbstractSampleProjectImporter {
    /** Whether the sample project was imported and shown in the module. */
    public static boolean importSampleProject(String filePath, String moduleId) {
        try (InputStream in = AbstractSampleProjectImporter.class.getResourceAsStream(filePath)) {
            File target = new File(System.getProperty("user.home"), new File(filePath).getName());
            if (in != null) {
                Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else if (new File(filePath).exists()) {
                Files.copy(new File(filePath).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else {
                UISupport.showErrorMessage("Missing sample project " + filePath);
                return false;
            }
            Project project = SoapUI.getWorkspace().importProject(target.getPath());
            UISupport.selectAndShow(project, moduleId);
            return project != null;
        } catch (Exception e) {
            UISupport.showErrorMessage(e);
            return false;
        }
    }

    /** Whether the sample project was imported. */
    public boolean importSampleProject(String filePath) {
        return importSampleProject(filePath, UISupport.getActiveModuleId());
    }
}
