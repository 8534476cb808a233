package com.welvitro.ready.testserver.resource.execution;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectFactory {

    private static final Logger logger = LoggerFactory.getLogger(ProjectFactory.class);

    private ProjectFactory() {}

    /**
     * A directory project uses its own path as resource root. A single-file project uses
     * "${projectDir}", so its resources resolve against the file's folder.
     */
    public static WsdlProjectPro createProject(File projectFile, String projectPassword) {
        logger.debug("Reading project from file {}", projectFile);
        String projectPath = projectFile.getAbsolutePath();
        WsdlProjectPro project = projectPassword != null ? new WsdlProjectPro(projectPath, projectPassword) : new WsdlProjectPro(projectPath);
        if (projectFile.isDirectory()) {
            project.setResourceRoot(projectPath);
        } else {
            project.setResourceRoot("${projectDir}");
        }
        return project;
    }
}
