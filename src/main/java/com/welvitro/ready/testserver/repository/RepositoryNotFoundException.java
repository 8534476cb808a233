/*
 * Raised by ProjectRepositories for unknown names; as a JAX-RS NotFoundException it maps to HTTP
 * 404.
 */
package com.welvitro.ready.testserver.repository;

import javax.ws.rs.NotFoundException;

public class RepositoryNotFoundException extends NotFoundException {
    RepositoryNotFoundException(String repositoryName){
        super("No repository found with name: " + repositoryName);
    }
}
