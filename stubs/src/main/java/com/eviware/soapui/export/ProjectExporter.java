// Stand-in for the functional-test platform's project exporter (no part holds the platform): writes
// a copy of a project, cut down by a filter, as the one project file of a zip.
package com.eviware.soapui.export;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ProjectExporter {

    /** Cuts down the copy of the project that is exported; false stops the export. */
    public interface ProjectFilter<T> {
        boolean filterProject(T project);
    }

    private final WsdlProjectPro project;
    private String projectFileName = "project.xml";

    public ProjectExporter(WsdlProjectPro project) {
        this.project = project;
    }

    public void setProjectFileName(String projectFileName) {
        this.projectFileName = projectFileName;
    }

    /** Exports into the zip at the path; the project itself stays as it is. */
    public boolean exportProject(String zipPath, ProjectFilter<WsdlProjectPro> filter) throws IOException {
        File copyFile = File.createTempFile("project-export-", ".xml");
        try {
            project.getProjectDocument().save(copyFile);
            WsdlProjectPro copy = new WsdlProjectPro(copyFile.getPath());
            if (!filter.filterProject(copy)) {
                return false;
            }
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath))) {
                zip.putNextEntry(new ZipEntry(projectFileName));
                copy.getProjectDocument().save(zip);
                zip.closeEntry();
            }
            return true;
        } finally {
            Files.deleteIfExists(copyFile.toPath());
        }
    }
}
