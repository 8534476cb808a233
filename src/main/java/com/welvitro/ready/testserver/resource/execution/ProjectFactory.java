package com.welvitro.ready.testserver.resource.execution;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;

import java.io.File;
import java.io.UncheckedIOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectFactory {

    private static final Logger logger = LoggerFactory.getLogger(ProjectFactory.class);

    private ProjectFactory() {}

    /**
     * A directory project uses its own path as resource root. A single-file project uses
     * "${projectDir}", so its resources resolve against the file's folder. A file that is no
     * readable project gives null, which the test job routes answer with 400.
     */
    public static WsdlProjectPro createProject(File projectFile, String projectPassword) {
        logger.debug("Reading project from file {}", projectFile);
        String projectPath = projectFile.getAbsolutePath();
        WsdlProjectPro project;
        try {
            project = projectPassword != null ? new WsdlProjectPro(projectPath, projectPassword) : new WsdlProjectPro(projectPath);
        } catch (UncheckedIOException e) {
            logger.debug("Couldn't read project file {}", projectFile, e);
            return null;
        }
        if (projectFile.isDirectory()) {
            project.setResourceRoot(projectPath);
        } else {
            project.setResourceRoot("${projectDir}");
        }
        return project;
    }
}
