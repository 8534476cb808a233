/*
 * Checked exception GitBasedProjectRepository throws when its remote URL is empty.
 */
package com.welvitro.ready.testserver.repository;

public class RepositoryConfigurationMissingException extends Exception {
    RepositoryConfigurationMissingException(String message){
        super(message);
    }
}
