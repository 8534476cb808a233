package com.welvitro.ready.ui.qa;

import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.support.PathUtils;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.project.ProjectFactoryRegistry;
import com.eviware.soapui.model.project.SaveStatus;
import com.eviware.soapui.model.testsuite.TestSuite;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.support.ModelItemNamer;
import com.eviware.soapui.support.StringUtils;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.ui.project.definitions.Definition;
import com.welvitro.ready.ui.project.definitions.DefinitionRegistry;
import com.welvitro.ready.ui.project.definitions.DefinitionType;
import com.welvitro.readyapi.integrations.importers.swaggerhub.auth.SwaggerHubCredentials;
import com.welvitro.readyapi.integrations.importers.swaggerhub.auth.SwaggerHubCredentialsStorage;
import com.welvitro.readyapi.integrations.importers.swaggerhub.engine.SwaggerApiDescriptionEntry;
import com.welvitro.readyapi.integrations.importers.swaggerhub.engine.SwaggerHostType;
import com.welvitro.readyapi.integrations.importers.swaggerhub.engine.SwaggerHubServiceManager;
import com.welvitro.readyapi.integrations.importers.swaggerhub.engine.SwaggerHubServiceUtils;
import com.welvitro.readyapi.integrations.importers.swaggerhub.engine.exception.SwaggerHubBadApiKeyException;
import com.welvitro.readyapi.integrations.importers.swaggerhub.engine.exception.SwaggerHubBadConnectionException;
import com.welvitro.readyapi.integrations.importers.swaggerhub.engine.exception.SwaggerHubUnexpectedResponseException;
import com.welvitro.readyapi.integrations.importers.swaggerhub.engine.param.Filter;
import com.welvitro.readyapi.integrations.importers.swaggerhub.engine.param.Query;
import com.welvitro.readyapi.integrations.importers.swaggerhub.engine.param.SwaggerHubParam;
import com.welvitro.swagger.OpenAPI3Importer;
import com.welvitro.swagger.Swagger2Importer;
import com.welvitro.swagger.SwaggerImporter;
import com.welvitro.swagger.SwaggerUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Contains methods that can be used for testing various ReadyAPI Projects
 */
public class QaProjectHelper {

    /**
     * Suffix added to the project name to form the saved file name.
     */
    private static final String XML_EXTENSION = ".xml";

    /**
     * Creates a ReadyApi Project with a unique name
     *
     * @return new {@link WsdlProjectPro} instance
     */
    public static WsdlProjectPro createEmptyProject() {
        Workspace workspace = ApplicationEnvironment.getWorkspace();
        if (workspace == null) {
            return null;
        }
        // The context class loader is ensured before the project factory runs.
        setContextClassLoader();
        WsdlProjectPro wsdlProject = (WsdlProjectPro) ProjectFactoryRegistry.getProjectFactory("wsdl").createNew(null, workspace);
        // The name starts from "Project" and is made unique against the workspace's current
        // project list before the project is added.
        wsdlProject.setName(ModelItemNamer.createName("Project", workspace.getProjectList()));
        workspace.addProject(wsdlProject);
        return wsdlProject;
    }

    /**
     * Imports a project from a file.
     *
     * @param filePath of project file to import
     * @return new {@link WsdlProjectPro} instance
     */
    public static WsdlProjectPro importProject(String filePath) {
        Workspace workspace = ApplicationEnvironment.getWorkspace();
        if (workspace == null) {
            return null;
        }
        // The path is made absolute now, so a relative path resolves against the current working
        // directory rather than wherever the factory resolves it later.
        filePath = new File(filePath).getAbsolutePath();
        setContextClassLoader();
        WsdlProjectPro wsdlProject = (WsdlProjectPro) ProjectFactoryRegistry.getProjectFactory("wsdl").createNew(filePath, workspace);

        ((WorkspaceImpl) workspace).addProjectWithoutResolve(wsdlProject);
        return wsdlProject;
    }

    /**
     * Imports a local (from a disk) definition file to a project.
     *
     * @param spec          Specification tab name
     * @param filePath      path to file with definition
     * @param targetProject name of target project
     * @return new {@link ModelItem} that was created during import
     */
    public static ModelItem importLocalDefinitionToProject(String spec, String filePath, String targetProject) {
        // Both the path shape and non-emptiness are checked, and either failure returns null. Only
        // the trimmed path is passed on.
        if (!PathUtils.isFilePath(filePath) || StringUtils.isNullOrEmpty(filePath)) {
            return null;
        }
        return internalImportDefinitionToProject(spec, filePath.trim(), targetProject);
    }

    /**
     * Imports a URL definition file to a project.
     *
     * @param appTabName    Specification tab name
     * @param definition    url
     * @param targetProject name of target project
     * @return new {@link ModelItem} that was created during import
     */
    public static ModelItem importRemoteDefinitionToProject(String appTabName, String definition, String targetProject) {
        // Unlike local paths, the URI is passed on untrimmed.
        if (!PathUtils.isValidUri(definition) || StringUtils.isNullOrEmpty(definition)) {
            return null;
        }
        return internalImportDefinitionToProject(appTabName, definition, targetProject);
    }

    @Nullable
    private static ModelItem importSwaggerDefinition(String filePath, WsdlProjectPro project) {
        try {
            File file = new File(filePath);
            // An existing local file is turned into a file URL string, because the importer takes
            // a location string. Anything else is passed through as given.
            if (file.exists()) {
                filePath = file.toURI().toURL().toString();
            }
            SwaggerImporter swaggerImporter = SwaggerUtils.createSwaggerImporter(filePath, project, "application/json");
            AbstractRestService[] result = swaggerImporter.importSwagger(filePath);
            // Only the first created service is returned, even when the import creates several. No
            // services, or any exception, gives null.
            return (result.length == 0) ? null : result[0];
        } catch (Exception ignore) {
        }
        return null;
    }

    @Nullable
    private static ModelItem internalImportDefinitionToProject(String appTabName, String definition, String targetProject) {
        WsdlProjectPro project = getProjectByName(targetProject);
        if (project == null) {
            return null;
        }
        // The tab name picks the Definition. An unknown name returns null before any import runs.
        Definition importer = new DefinitionRegistry().getDefinition(appTabName);
        if (importer == null) {
            return null;
        }
        // Swagger definitions go through the SwaggerUtils importer with JSON. Every other type
        // delegates to the definition itself, and any failure there gives null.
        if (importer.getDefinitionType() == DefinitionType.SWAGGER) {
            return importSwaggerDefinition(definition, project);
        } else {
            try {
                return importer.addApiToProject(project, definition);
            } catch (Exception ignore) {
            }
            return null;
        }
    }

    /**
     * Imports api descriptions from a SwaggerHub to a project.
     *
     * @param entries       list of entries to import
     * @param targetProject name of target project
     * @param apyKey        used for importing private apis
     * @return list of {@link AbstractRestService} instances created during import
     */
    public static List<AbstractRestService> importDefinitionFromSwaggerHubToProject(List<SwaggerApiDescriptionEntry> entries,
                                                                                    String targetProject,
                                                                                    String apyKey) {
        // An empty entry list returns null, not an empty list, so callers must handle both.
        if (entries.isEmpty()) {
            return null;
        }

        WsdlProjectPro project = getProjectByName(targetProject);
        if (project == null) {
            return null;
        }
        List<AbstractRestService> created = new ArrayList<>();
        // Each entry is imported on its own. A failing entry is skipped silently, so the result
        // can be shorter than the entries, or empty.
        for (SwaggerApiDescriptionEntry entry : entries) {
            SwaggerImporter importer = getImporter(project, entry.getOasVersion());
            importDefinition(created, importer, entry, apyKey);
        }
        return created;
    }

    private static SwaggerImporter getImporter(WsdlProjectPro project, String oasVersion) {
        // Only version strings recognised as OAS 3 get the OpenAPI 3 importer. Everything else is
        // treated as Swagger 2.
        return SwaggerUtils.isOAS3Definition(oasVersion)
                ? new OpenAPI3Importer(project, "application/json", false)
                : new Swagger2Importer(project, "application/json", false);
    }

    private static void importDefinition(List<AbstractRestService> target,
                                         SwaggerImporter importer,
                                         SwaggerApiDescriptionEntry entry,
                                         String apiKey) {
        // The user's selected version wins, and the default is used only when none is selected.
        String version = entry.getSelectedVersion() == null ? entry.getDefaultVersion() : entry.getSelectedVersion();
        // The last path segment is replaced by the version: ".../api/1.0" with version "2.0"
        // becomes ".../api/2.0". The URL must contain '/'. Otherwise substring throws, and because
        // this runs before the try, the exception reaches the caller.
        String url = entry.getSwaggerUrl().substring(0, entry.getSwaggerUrl().lastIndexOf('/')) + "/" + version;
        try {
            AbstractRestService[] services;
            // The API key is sent only for private entries.
            if (entry.isPrivate()) {
                services = importer.importSwagger(url, apiKey);
            } else {
                services = importer.importSwagger(url);
            }
            Collections.addAll(target, services);
        } catch (Exception ignore) {
        }
    }

    /**
     * Gets apis from SwaggerHub. If query is null, then api descriptions without query-string are imported
     *
     * @param query      query-string
     * @param onlyPublic if true then only public api descriptions are imported,
     *                   otherwise private and public
     * @return a pair of key and an api description entries from SwaggerHub
     */
    public static Pair<String, List<SwaggerApiDescriptionEntry>> getSwaggerApiDescriptionEntriesAndApiKey(String query,
                                                                                                          boolean onlyPublic) {
        List<SwaggerHubParam> swaggerHubParams = new ArrayList<>();
        // The query is added only when it has non-blank content. Filter.USER is added only when
        // onlyPublic is set.
        if (StringUtils.hasContent(query)) {
            swaggerHubParams.add(new Query(query));
        }
        if (onlyPublic) {
            swaggerHubParams.add(Filter.USER);
        }

        SwaggerHubServiceManager.Builder builder = new SwaggerHubServiceManager.Builder();
        SwaggerHubCredentials credentials = SwaggerHubCredentialsStorage.instance().getActiveCredentials();
        builder.defaultHostType(SwaggerHostType.API);
        // Without active credentials the method returns null before any request is made.
        if (credentials == null) {
            return null;
        }
        // The key is returned alongside the entries so the caller can pass it on when importing
        // private APIs.
        String apiKey = credentials.getAPIKey();
        builder.apiKey(apiKey);
        SwaggerHubServiceUtils.normalizeBuilderParameters(credentials.getUrlHolder()
                .getSwaggerHubUrlValue(), builder);
        SwaggerHubServiceManager manager = builder.build();
        // Bad key, bad connection and unexpected responses give null. Other exceptions propagate.
        try {
            return Pair.of(apiKey, manager
                    .getApiService().getApis(swaggerHubParams.toArray(SwaggerHubParam[]::new)));
        } catch (SwaggerHubBadApiKeyException | SwaggerHubBadConnectionException |
                 SwaggerHubUnexpectedResponseException ignore) {
        }
        return null;
    }

    /**
     * Adds a Test Suite to a project.
     *
     * @param targetProject - project where to add the test suite
     * @return added {@link TestSuite} instance
     */
    public static TestSuite addTestSuite(String targetProject) {
        WsdlProjectPro project = getProjectByName(targetProject);
        if (project == null) {
            return null;
        }
        // The suite name is unique within this project, based on "Test Suite".
        String testSuiteName = ModelItemNamer.getUniqueName("Test Suite", project);
        return project.addNewTestSuite(testSuiteName);
    }

    /**
     * Adds a new Test Case to the specified project and test suite.
     *
     * @param targetProject   project where to add the test case
     * @param targetTestSuite test suite where to add the test case
     * @return added {@link WsdlTestCase} instance
     */
    public static WsdlTestCase addTestCase(String targetProject, String targetTestSuite) {
        WsdlProjectPro project = getProjectByName(targetProject);
        if (project == null) {
            return null;
        }
        WsdlTestSuite testSuite = project.getTestSuiteByName(targetTestSuite);
        if (testSuite == null) {
            return null;
        }
        String testCaseName = ModelItemNamer.getUniqueName("Test Case", testSuite);
        return testSuite.addNewTestCase(testCaseName);
    }

    /**
     * Saves a project.
     *
     * @param projectName - name of project to be saved
     * @param folder      - folder where to create the project file
     * @return true if a project file was created, false if failed to save.
     */
    public static boolean saveProject(String projectName, String folder) {
        WsdlProjectPro project = getProjectByName(projectName);
        if (project == null) {
            return false;
        }

        try {
            // The file is the project name plus ".xml" inside the folder. Only IOException is
            // turned into false.
            project.saveIn(new File(folder, project.getName() + XML_EXTENSION));
            return true;
        } catch (IOException ignore) {
        }
        return false;
    }

    /**
     * Closes a project.
     *
     * @param projectName       name of project to be closed
     * @param saveAfterCleaning true = save project file, false = do not save projectFile
     * @param removeFromUI      true - remove from navigator, false - close.
     * @return true or false whether the project file was successfully closed
     */
    public static boolean closeProject(String projectName, boolean removeFromUI, boolean saveAfterCleaning) {
        WsdlProjectPro project = getProjectByName(projectName);
        if (project == null) {
            return false;
        }

        setContextClassLoader();

        // Remote projects are never saved here. They are closed only when removeFromUI is set, and
        // true is returned either way.
        if (project.isRemote()) {
            if (removeFromUI) {
                project.getWorkspace().closeProject(project);
            }
            return true;
        }
        try {
            if (saveAfterCleaning) {
                Workspace workspace = ApplicationEnvironment.getWorkspace();
                // The index is taken before saving, and the project is re-read at that index
                // afterwards. This way the object closed is whatever the workspace holds there
                // after the save.
                int indexOfProject = workspace.getIndexOfProject(project);
                SaveStatus status = project.save();
                project = (WsdlProjectPro) ApplicationEnvironment.getWorkspace().getProjectAt(indexOfProject);
                // A failed save returns false and leaves the project open.
                if (status != SaveStatus.SUCCESS) {
                    return false;
                }
            }
            project.getWorkspace().closeProject(project);
            return true;
        } catch (IOException ignore) {
        }
        return false;
    }

    /**
     * Closes and possibly saves all opened projects
     *
     * @param save - true = save projects, false = do not save
     * @return true - all opened projects were successfully closed
     */
    public static boolean closeAllOpenedProjects(boolean save) {
        WorkspaceImpl workspaceImpl = (WorkspaceImpl) ApplicationEnvironment.getWorkspace();
        if (workspaceImpl == null) {
            return true;
        }
        List<WsdlProjectPro> projectsToRemove = new ArrayList<>();

        // Open projects are collected into a separate list first, so closing them does not happen
        // while iterating the workspace's own list.
        for (Project project : workspaceImpl.getProjectList()) {
            if (project.isOpen()) {
                projectsToRemove.add((WsdlProjectPro) project);
            }
        }
        if (projectsToRemove.isEmpty()) {
            return true;
        }

        // A failed save or an IOException skips closing only that project. The method then
        // returns false.
        boolean allClosed = true;
        for (WsdlProjectPro project : projectsToRemove) {
            try {
                if (save) {
                    int indexOfProject = workspaceImpl.getIndexOfProject(project);
                    SaveStatus status = project.save();
                    project = (WsdlProjectPro) workspaceImpl.getProjectAt(indexOfProject);
                    if (status != SaveStatus.SUCCESS) {
                        allClosed = false;
                        continue;
                    }
                }
                workspaceImpl.closeProject(project);
            } catch (IOException ignore) {
                allClosed = false;
            }
        }
        return allClosed;
    }

    @Nullable
    private static WsdlProjectPro getProjectByName(String projectName) {
        Workspace workspace = ApplicationEnvironment.getWorkspace();
        if (workspace == null) {
            return null;
        }
        return (WsdlProjectPro) workspace.getProjectByName(projectName);
    }

    /**
     * A loader is set only when the thread has none, and an existing one is left in place.
     */
    private static void setContextClassLoader() {
        if (Thread.currentThread().getContextClassLoader() == null) {
            Thread.currentThread().setContextClassLoader(WsdlProjectPro.class.getClassLoader());
        }
    }
}
