/*
 * Rejects a project whose encrypted properties or encoded project data cannot be decrypted,
 * reporting it as an HTTP 400 through JAX-RS BadRequestException. The properties are checked
 * first, so a project failing both reports "Unable to decrypt properties". Any status other than
 * DECRYPTION_FAILED passes.
 */
package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.config.ProjectConfig;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.ws.rs.BadRequestException;

public class ProjectEncryptionAssertor {

    public static void assertDecryption(WsdlProject project) {
        checkDecryptionStatus(project, project::checkForEncryptedProperties, "Unable to decrypt properties");
        checkDecryptionStatus(project, project::checkForEncodedData, "Unable to decrypt project");
    }

    private static void checkDecryptionStatus(WsdlProject project,
                                              CheckerFunction projectChecker,
                                              String errorMessage) {
        try {
            WsdlProject.ProjectEncryptionStatus projectEncodingStatus =
                    projectChecker.check(project.getProjectDocument().getSoapuiProject());
            if (projectEncodingStatus == WsdlProject.ProjectEncryptionStatus.DECRYPTION_FAILED) {
                throw new BadRequestException(errorMessage);
            }
        } catch (IOException | GeneralSecurityException e) {
            throw new BadRequestException(errorMessage);
        }
    }

    /**
     * Needed because the checker methods throw checked exceptions, which a standard
     * java.util.function type cannot declare.
     */
    @FunctionalInterface
    public interface CheckerFunction {
        WsdlProject.ProjectEncryptionStatus check(ProjectConfig projectConfig) throws
                IOException, GeneralSecurityException;
    }
}
