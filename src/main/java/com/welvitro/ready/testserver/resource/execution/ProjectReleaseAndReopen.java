/*
 * Supplies the project for a test run, either the open instance as given or a freshly read copy.
 * With reopenProject, the constructor records the project path and the current client certificate
 * path, then releases the project. get() then rebuilds the project through ProjectFactory,
 * restores the certificate settings and activates the requested environment. In reopen mode each
 * get() call reads a new instance.
 */
package com.welvitro.ready.testserver.resource.execution;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;

import java.io.File;
import java.util.Arrays;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectReleaseAndReopen implements Supplier<WsdlProjectPro> {

    private static final Logger logger = LoggerFactory.getLogger(ProjectReleaseAndReopen.class);

    private final ExecutionParameters executionParameters;
    private final WsdlProjectPro project;
    private final boolean reopenProject;
    private String projectPath;
    private String clientCertPath;

    public ProjectReleaseAndReopen(ExecutionParameters executionParameters, WsdlProjectPro project,
                                   String projectName, boolean reopenProject) {
        this.executionParameters = executionParameters;
        this.project = project;
        this.reopenProject = reopenProject;

        if (reopenProject) {
            logger.debug("Closing project {}", projectName);
            projectPath = project.getPath();
            // FileDependenciesFinder may have pointed the certificate path at its uploaded temp file.
            clientCertPath = project.getPropertyValue("projectClientCertificatePath");
            // Path and certificate path are read first because this instance is released here and
            // only the recorded values are used afterwards.
            project.release();
        } else {
            logger.debug("Keeping project {} open", projectName);
        }
    }

    @Override
    public WsdlProjectPro get() {
        if (reopenProject) {
            // createProject may return null; both helpers pass null through, so get() then returns
            // null.
            return applyActiveEnvironment(applyClientCertificate(ProjectFactory.createProject(new File(projectPath),
                    executionParameters.getProjectPassword())));
        } else {
            return project;
        }
    }

    /**
     * The certificate that ProjectExecutor set on the released project isn't saved with it.
     */
    private WsdlProjectPro applyClientCertificate(WsdlProjectPro project) {
        // Applied only when a client certificate file name was supplied, using the path recorded
        // before release and the password from the parameters.
        if (project != null && StringUtils.isNotBlank(executionParameters.getClientCertFileName())) {
            project.setPropertyValue("projectClientCertificatePath", clientCertPath);
            project.setPropertyValue("projectClientCertificatePassword", executionParameters.getClientCertPassword());
        }
        return project;
    }

    private WsdlProjectPro applyActiveEnvironment(WsdlProjectPro project) {
        if (project != null && StringUtils.isNotBlank(executionParameters.getEnvironment())) {
            String envName = executionParameters.getEnvironment();
            // An environment name the reopened project doesn't define is ignored, leaving its
            // active environment unchanged.
            if (Arrays.asList(project.getEnvironmentNames()).contains(envName)) {
                project.setActiveEnvironment(envName);
            }
        }
        return project;
    }
}
