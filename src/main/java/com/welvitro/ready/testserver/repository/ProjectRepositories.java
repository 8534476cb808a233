/*
 * Registry of project repositories keyed by name, built once from the server configuration when it
 * is constructed. An entry whose type equals "Git" becomes a GitBasedProjectRepository, and every
 * other entry becomes file-based. A Git entry without a remote URL is logged and left out. Lookups
 * throw RepositoryNotFoundException for unknown names, and the default repository is simply the
 * one named "default".
 */
package com.welvitro.ready.testserver.repository;

import com.welvitro.ready.testserver.config.RepositoryConfig;
import com.welvitro.ready.testserver.config.TestServerConfiguration;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectRepositories {
    private static final String TYPE_GIT = "Git";
    private static Logger log = LoggerFactory.getLogger(ProjectRepositories.class);
    private Map<String, ProjectRepository> repositories = new HashMap<>();

    @Inject
    public ProjectRepositories(TestServerConfiguration configuration) {
        initializeProjectRepositories(configuration);
    }

    protected void initializeProjectRepositories(TestServerConfiguration configuration) {
        for (RepositoryConfig repositoryConfig : configuration.getRepositories()) {
            String name = repositoryConfig.getName();

            // The match is case-sensitive, so a type of "git" produces a file-based repository.
            if (TYPE_GIT.equals(repositoryConfig.getType())) {
                try {
                    // Construction may already start a background clone. With duplicate names, the
                    // later entry replaces the earlier one in the map.
                    repositories.put(name, new GitBasedProjectRepository(repositoryConfig));
                } catch (RepositoryConfigurationMissingException e) {
                    log.error("Unable to initialize repository : {} , Reason : {}", name, e.getMessage());
                }
            } else {
                repositories.put(name, new FileBasedProjectRepository(repositoryConfig));
            }
        }
    }

    public ProjectRepository getProjectRepository(String name) {
        ProjectRepository result = repositories.get(name);
        if (result == null) {
            throw new RepositoryNotFoundException(name);
        }
        return result;
    }

    public Collection<ProjectRepository> getAllProjectRepositories() {
        // Returns the map's live values view rather than a copy.
        return repositories.values();
    }

    public ProjectRepository getDefaultRepository() {
        return getProjectRepository("default");
    }
}
