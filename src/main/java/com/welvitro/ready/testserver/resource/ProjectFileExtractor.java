package com.welvitro.ready.testserver.resource;

import com.welvitro.ready.testserver.resource.files.TempFiles;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.ws.rs.BadRequestException;

/**
 * Unpacks an uploaded project zip into the job's temporary folder and finds its project file:
 * the shallowest .xml file in the archive.
 */
public class ProjectFileExtractor {

    public File extractProject(InputStream zip, String executionId) throws IOException {
        Path folder = new File(TempFiles.createFileName(executionId, "project")).toPath().toAbsolutePath().normalize();
        Files.createDirectories(folder);
        Path project = null;
        try (ZipInputStream in = new ZipInputStream(zip)) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                Path target = folder.resolve(entry.getName()).normalize();
                if (!target.startsWith(folder)) {
                    throw new BadRequestException("The zip entry " + entry.getName() + " lies outside the project folder");
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(target);
                    continue;
                }
                Files.createDirectories(target.getParent());
                Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                if (target.toString().endsWith(".xml") && (project == null || target.getNameCount() < project.getNameCount())) {
                    project = target;
                }
            }
        }
        if (project == null) {
            throw new BadRequestException("The zip holds no project file");
        }
        return project.toFile();
    }
}
