/*
 * Builds a name-keyed map of project repositories from the server configuration and looks them up
 * by name. Entries of type "Git" become GitBasedProjectRepository, which may start a clone as it
 * is built; any other type becomes a FileBasedProjectRepository. A Git entry with no remote URL is
 * logged and left out. An unknown name raises RepositoryNotFoundException, and the default
 * repository is the one named "default".
 */
package com.welvitro.ready.testserver.repository;

import com.welvitro.ready.testserver.config.RepositoryConfig;
import com.welvitro.ready.testserver.config.TestServerConfiguration;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectRepositories {
    private static final String TYPE_GIT = "Git";
    private static Logger logger = LoggerFactory.getLogger(ProjectRepositories.class);
    private Map<String, ProjectRepository> repositories = new HashMap<>();

    public void initializeProjectRepositories(TestServerConfiguration testServerConfig) {
        // The type check is case-sensitive, and a later entry with the same name replaces an
        // earlier one in the map.
        for (RepositoryConfig repositoryConfig : testServerConfig.getRepositories()) {
            String repositoryName = repositoryConfig.getName();
            if (TYPE_GIT.equals(repositoryConfig.getType())) {
                try {
                    repositories.put(repositoryName, new GitBasedProjectRepository(repositoryConfig));
                } catch (RepositoryConfigurationMissingException e) {
                    logger.error("Unable to initialize repository : {} , Reason : {}", repositoryName, e.getMessage());
                }
            } else {
                repositories.put(repositoryName, new FileBasedProjectRepository(repositoryConfig));
            }
        }
    }

    public ProjectRepository getProjectRepository(String repoName) {
        ProjectRepository projectRepository = repositories.get(repoName);
        if (projectRepository != null) {
            return projectRepository;
        }
        throw new RepositoryNotFoundException(repoName);
    }

    public Collection<ProjectRepository> getAllProjectRepositories() {
        // values() is a live view of the map, so repositories added by a later initialize call
        // appear in it.
        return repositories.values();
    }

    public ProjectRepository getDefaultRepository() {
        return getProjectRepository("default");
    }
}
