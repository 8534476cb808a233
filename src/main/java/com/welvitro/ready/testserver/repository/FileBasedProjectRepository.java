/*
 * Serves SoapUI projects (WsdlProjectPro) from files under a local directory, optionally caching
 * loaded projects by file name. With caching on, a cached project is reloaded when its files are
 * newer than the recorded load time or, for composite projects, than the per-item timestamps the
 * project holds. Loading rejects names that resolve outside the directory, or that name missing
 * files, with the same not-found exception. updateRepository does nothing here;
 * GitBasedProjectRepository overrides it to clone or pull into the same directory.
 */
package com.welvitro.ready.testserver.repository;

import com.eviware.soapui.impl.support.loadsave.CompositeProjects;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.testsuite.TestSuite;
import com.welvitro.ready.testserver.config.RepositoryConfig;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

class FileBasedProjectRepository implements ProjectRepository {
    private final String repositoryName;
    /**
     * Package-private so GitBasedProjectRepository can clone into and pull into this directory.
     */
    final String repositoryPath;

    private boolean cacheEnabled;
    /**
     * projectCache is keyed by file name while projectLoadTimes is keyed by project id; both are
     * plain HashMaps with no locking.
     */
    private Map<String, WsdlProjectPro> projectCache = new HashMap<>();
    private Map<String, Long> projectLoadTimes = new HashMap<>();

    FileBasedProjectRepository(RepositoryConfig config) {
        this.repositoryName = config.getName();
        this.repositoryPath = config.getLocalPath();
        this.cacheEnabled = config.getCache();
    }

    @Override
    public String getRepositoryName() {
        return repositoryName;
    }

    @Override
    public WsdlProjectPro getProject(String projectFileName, String password) {
        if (cacheEnabled) {
            WsdlProjectPro projectPro = projectCache.get(projectFileName);
            // If a project is loaded at time T and its file is later saved with lastModified T+5,
            // the check finds it stale and it is reloaded and recached.
            if (projectPro == null || isProjectStale(projectPro)) {
                projectPro = loadProject(projectFileName, password);
                projectCache.put(projectFileName, projectPro);
                // The load time is keyed by project id because isProjectStale only receives the
                // project, not its file name.
                projectLoadTimes.put(projectPro.getId(), System.currentTimeMillis());
            }
            return projectPro;
        } else {
            return loadProject(projectFileName, password);
        }
    }

    private boolean isProjectStale(WsdlProjectPro project) {
        if (!project.isComposite()) {
            // Times are in epoch milliseconds; a deleted project file reports lastModified 0 and
            // so never counts as stale.
            return projectLoadTimes.get(project.getId()) < new File(project.getPath()).lastModified();
        } else {
            // Each interface's operations and each test suite's test cases are checked, and the
            // first stale child ends the scan.
            for (Interface interfaceItem : project.getInterfaceList()) {
                if (isModelItemStale(project, interfaceItem, interfaceItem.getOperationList())) return true;
            }
            for (TestSuite testSuiteItem : project.getTestSuiteList()) {
                if (isModelItemStale(project, testSuiteItem, testSuiteItem.getTestCaseList())) return true;
            }
            return false;
        }
    }

    private boolean isModelItemStale(WsdlProjectPro project, ModelItem projectItem, List<? extends ModelItem> childItems) {
        String fileName = CompositeProjects.getFileNameForModelItem(projectItem);
        for (ModelItem childItem : childItems) {
            // The child path is the project path, then the parent item's folder name, then the
            // child's file name, both taken from CompositeProjects.
            File childFile = new File(new File(project.getPath(), fileName), CompositeProjects.getFileNameForModelItem(childItem));
            if (isFileStale(project, childFile, childItem.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A missing child file never counts as stale; otherwise its time is compared with the child's
     * own composite timestamp or, if none was recorded, with the "all-loaded" timestamp.
     */
    private boolean isFileStale(WsdlProjectPro project, File childFile, String childId) {
        return childFile.exists() && (project.getCompositeTimestamps(childId) != null ?
                project.getCompositeTimestamps(childId) < childFile.lastModified()
                :
                project.getCompositeTimestamps("all-loaded") < childFile.lastModified());
    }

    private WsdlProjectPro loadProject(String projectFileName, String password) {
        // projectFileName may contain subfolders, since it is appended to repositoryPath as is.
        String fullProjectPath = repositoryPath + File.separator + projectFileName;
        // Names that resolve outside repositoryPath, such as "../other.xml", are rejected before the
        // existence check. Both cases report the same not-found error.
        if (!isInsideRepository(fullProjectPath) || !new File(fullProjectPath).exists()) {
            throw new ProjectFileNotFoundInRepositoryException(repositoryName, projectFileName);
        }

        // A null, empty or whitespace-only password opens the project without one.
        return StringUtils.isNotBlank(password) ? new WsdlProjectPro(fullProjectPath, password) : new WsdlProjectPro(fullProjectPath);
    }

    private boolean isInsideRepository(String fullProjectPath) {
        try {
            // Normalising both paths removes "." and ".." segments, so startsWith compares real
            // locations. With repositoryPath "/repo", "sub/../../x.xml" becomes "/x.xml", which is
            // outside. Path.startsWith compares whole elements, so "/repo2" is not inside "/repo".
            Path base = Paths.get(repositoryPath + File.separator).toAbsolutePath().normalize();
            Path target = Paths.get(fullProjectPath).toAbsolutePath().normalize();
            return target.startsWith(base);
        } catch (InvalidPathException e) {
            // A name the platform cannot turn into a path counts as outside, so the caller reports
            // it as not found.
            return false;
        }
    }

    @Override
    public String getRepoURL() {
        // Returns the local directory path; GitBasedProjectRepository does not override this, so
        // Git repositories also report their local path.
        return repositoryPath;
    }

    @Override
    public boolean isProjectCacheEnabled() {
        return cacheEnabled;
    }

    @Override
    public void updateRepository() {
        //do no-op here as its File based repository
    }
}
