/*
 * Raised by FileBasedProjectRepository.loadProject; as a JAX-RS NotFoundException it maps to HTTP
 * 404, naming file and repository.
 */
package com.welvitro.ready.testserver.repository;

import javax.ws.rs.NotFoundException;

public class ProjectFileNotFoundInRepositoryException extends NotFoundException {
    ProjectFileNotFoundInRepositoryException(String repositoryName, String projectFile){
        super(String.format("Project file: %s doesn't exist in repository: %s.", projectFile, repositoryName));
    }
}
