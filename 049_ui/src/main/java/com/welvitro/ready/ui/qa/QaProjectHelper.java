package com.welvitro.ready.ui.qa;

import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.support.PathUtils;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.project.ProjectFactoryRegistry;
import com.eviware.soapui.model.project.SaveStatus;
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
 * A class that provides a set of static methods so that support QAs can create and/or change
 * projects and test cases during runtime. It provides methods to create or close
 * projects, import definitions, add test suites/cases, etc.
 */
public class QaProjectHelper {

  /**
   * Appended after the project name when saveProject builds the target file path.
   */
  private static final String XML_EXTENSION = ".xml";

  /**
   * This method can be used for asynchronously creating and registering a WSDL project to the currently opened Workspace.
   * You can choose whether to provide a specific name for the project or to leave it blank and generate a default one.
   *
   * @param projectName String, the name of the project
   */

  public static void createEmptyProject(String projectName) {
    // Without an open workspace the call does nothing and no thread is started.
    Workspace workspace = ApplicationEnvironment.getWorkspace();
    if (workspace == null) {
      return;
    }
    // A new Thread copies the creating thread's context class loader, so setting it here, before
    // the thread is built, passes it on to the worker.
    ContextClassLoaderSetup.setContextClassLoader();
    new Thread(() -> {
      WsdlProjectPro wsdlProject = (WsdlProjectPro) ProjectFactoryRegistry.getProjectFactory("wsdl").createNew(null, workspace);
      String name;
      // A null or empty name gets a generated default based on "Project" and the workspace's
      // current project list.
      if (StringUtils.isNullOrEmpty(projectName)) {
        name = ModelItemNamer.createName("Project", workspace.getProjectList());
      } else {
        name = projectName;
      }
      wsdlProject.setName(name);
      workspace.addProject(wsdlProject);
    }).start();
  }

  /**
   * This method can be used for asynchronously importing an existing WSDL project into ReadyAPI
   * based on the provided path that leads to its file
   *
   * @param fileName String
   */

  public static void importProject(String fileName) {
    Workspace workspace = ApplicationEnvironment.getWorkspace();
    if (workspace == null) {
      return;
    }
    // Resolved on the calling thread, so a relative name is taken against that thread's working
    // directory.
    String path = new File(fileName).getAbsolutePath();
    ContextClassLoaderSetup.setContextClassLoader();
    new Thread(() -> {
      WsdlProjectPro wsdlProject = (WsdlProjectPro) ProjectFactoryRegistry.getProjectFactory("wsdl").createNew(path, workspace);
      ((WorkspaceImpl) workspace).addProjectWithoutResolve(wsdlProject);
    }).start();
  }

  /**
   * A method that asynchronously imports a local API definition to an existing
   * WSDL/REST project in the workspace. The definition id specifies the data format.
   * If the definition id is not correct, this means that the definition cannot be added to the project.
   * If the project does not exist, no definition will be added.
   *
   * @param definitionID String
   * @param path         String
   * @param projectName  String
   */

  public static void importLocalDefinitionToProject(String definitionID, String path, String projectName) {
    // Both checks must pass; otherwise nothing is imported and no thread is started.
    if (!PathUtils.isFilePath(path) || StringUtils.isNullOrEmpty(path)) {
      return;
    }
    // The path is trimmed only here; importRemoteDefinitionToProject passes its url unchanged.
    new Thread(() -> internalImportDefinitionToProject(definitionID, path.trim(), projectName)).start();
  }

  /**
   * A method that asynchronously imports a remote API definition to an existing
   * WSDL/REST project in the workspace. The definition id specifies the data format.
   * If the definition id is not correct, this means that the definition cannot be added to the project.
   * If the project does not exist, no definition will be added.
   *
   * @param definitionId String
   * @param url          String
   * @param projectName  String
   */

  public static void importRemoteDefinitionToProject(String definitionId, String url, String projectName) {
    if (!PathUtils.isValidUri(url) || StringUtils.isNullOrEmpty(url)) {
      return;
    }
    new Thread(() -> internalImportDefinitionToProject(definitionId, url, projectName)).start();
  }

  @Nullable
  private static ModelItem importSwaggerDefinition(String path, WsdlProjectPro project) {
    try {
      // An existing local file is turned into a file: URL for the importer. Any other string, such
      // as a remote URL, is passed on as it is.
      File file = new File(path);
      if (file.exists()) {
        path = file.toURI().toURL().toString();
      }

      SwaggerImporter swaggerImporter = SwaggerUtils.createSwaggerImporter(path, project, "application/json");
      AbstractRestService[] restServices = swaggerImporter.importSwagger(path);

      // Only the first imported service is returned; an empty result and any exception both give
      // null.
      if (restServices.length == 0) {
        return null;
      }

      return restServices[0];

    } catch (Exception ignored) {
      // NOP
    }

    return null;
  }

  @Nullable
  private static ModelItem internalImportDefinitionToProject(String definitionId, String path, String projectName) {
    // Runs on the worker thread, so the project is looked up when the thread runs, not when the
    // import was requested.
    WsdlProjectPro project = getProjectByName(projectName);
    if (project == null) {
      return null;
    }

    Definition definition = new DefinitionRegistry().getDefinition(definitionId);
    if (definition == null) {
      return null;
    }

    // Set inside the worker because this method already runs on its own thread.
    ContextClassLoaderSetup.setContextClassLoader();
    // Swagger definitions skip addApiToProject and go through the Swagger importer.
    if (definition.getDefinitionType() == DefinitionType.SWAGGER) {
      return importSwaggerDefinition(path, project);
    }

    ModelItem modelItem = null;
    try {
      // Any exception leaves modelItem null. The async callers drop the return value either way.
      modelItem = definition.addApiToProject(project, path);
    } catch (Exception ignored) {
      // NOP
    }

    return modelItem;
  }

  /**
   * A method that asynchronously import an API definition entry from Swagger Hub to a project that
   * is currently part of the workspace. If the project does not exist, no definition will be added.
   * The api key that is passed as parameter is required in order to obtain the necessary permissions
   * for the import.
   *
   * @param definitions SwaggerApiDescriptionEntry
   * @param projectName String
   * @param apiKey      String
   */

  public static void importDefinitionFromSwaggerHubToProject(List<SwaggerApiDescriptionEntry> definitions, String projectName, String apiKey) {
    // An empty list returns before the project lookup and no thread is started.
    if (definitions.isEmpty()) {
      return;
    }
    // Resolved on the calling thread before the worker starts, so a missing project stops the call
    // here.
    WsdlProjectPro project = getProjectByName(projectName);
    if (project == null) {
      return;
    }
    new Thread(() -> {
      List<AbstractRestService> restServices = new ArrayList<>();
      for (SwaggerApiDescriptionEntry definitionEntry : definitions) {
        // Each entry picks its own importer from its OAS version, so one list can mix OpenAPI 3
        // and Swagger 2 entries.
        SwaggerImporter importer = getImporter(project, definitionEntry.getOasVersion());
        importDefinition(restServices, importer, definitionEntry, apiKey);
      }
    }).start();
  }

  private static SwaggerImporter getImporter(WsdlProjectPro project, String oasVersion) {
    if (SwaggerUtils.isOAS3Definition(oasVersion)) {
      return new OpenAPI3Importer(project, "application/json", false);
    } else {
      return new Swagger2Importer(project, "application/json", false);
    }
  }

  private static void importDefinition(List<AbstractRestService> restServices, SwaggerImporter importer, SwaggerApiDescriptionEntry definitionEntry, String apiKey) {
    // The selected version wins; the default version is used only when none is selected.
    String version = definitionEntry.getSelectedVersion() == null ? definitionEntry.getDefaultVersion() : definitionEntry.getSelectedVersion();
    String swaggerUrl = definitionEntry.getSwaggerUrl();
    // The last path segment of the swagger URL is replaced by the version, e.g.
    // ".../apis/owner/api/1.0.0" with version "2.0.0" gives ".../apis/owner/api/2.0.0".
    String url = swaggerUrl.substring(0, swaggerUrl.lastIndexOf('/')) + "/" + version;

    try {
      // Only private entries send the API key with the request.
      if (definitionEntry.isPrivate()) {
        Collections.addAll(restServices, importer.importSwagger(url, apiKey));
      } else {
        Collections.addAll(restServices, importer.importSwagger(url));
      }
    } catch (Exception ignored) {
      // NOP
    }
  }

  /**
   * A method that provides a list of API definition entries from SwaggerHub according to a query and/or a filter.
   * It also returns a Pair object with the API key that was used to log into SwaggerHub (without this key,
   * the operation cannot be successfully completed). If the credentials for SwaggerHub are incorrect or missing,
   * no results will be obtained from this method.
   *
   * @param query      String
   * @param addFilters boolean
   * @return Pair
   */

  public static Pair<String, List<SwaggerApiDescriptionEntry>> getSwaggerApiDescriptionEntriesAndApiKey(String query, boolean addFilters) {
    List<SwaggerHubParam> parameters = new ArrayList<>();
    // A null, empty or blank query adds no Query parameter; with addFilters false as well, getApis
    // is called with no parameters.
    if (StringUtils.hasContent(query)) {
      parameters.add(new Query(query));
    }
    if (addFilters) {
      parameters.add(Filter.USER);
    }
    SwaggerHubServiceManager.Builder builder = new SwaggerHubServiceManager.Builder();

    SwaggerHubCredentials credentials = SwaggerHubCredentialsStorage.instance().getActiveCredentials();

    builder.defaultHostType(SwaggerHostType.API);
    // Without active credentials the method returns null, not an empty Pair; callers must check
    // for null.
    if (credentials == null) {
      return null;
    }
    String apiKey = credentials.getAPIKey();
    builder.apiKey(apiKey);
    SwaggerHubServiceUtils.normalizeBuilderParameters(credentials.getUrlHolder().getSwaggerHubUrlValue(), builder);
    SwaggerHubServiceManager serviceManager = builder.build();
    try {
      List<SwaggerApiDescriptionEntry> apiDescriptionEntries = serviceManager.getApiService()
              .getApis(parameters.toArray(new SwaggerHubParam[parameters.size()]));
      // The left side is the key these entries were fetched with, to be passed on to
      // importDefinitionFromSwaggerHubToProject.
      return Pair.of(apiKey, apiDescriptionEntries);

    } catch (SwaggerHubBadApiKeyException | SwaggerHubBadConnectionException | SwaggerHubUnexpectedResponseException ignored) {
      // no result
    }
    // Reached only after one of the three hub exceptions.
    return null;
  }

  /**
   * Asynchronously adds a test suite with the specified name in a certain
   * project. If the provided project does not exist,
   * no suite will be added.
   *
   * @param projectName   String
   * @param testSuiteName String
   */

  public static void addTestSuite(String projectName, String testSuiteName) {
    WsdlProjectPro project = getProjectByName(projectName);
    if (project == null) {
      return;
    }
    new Thread(() -> {
      String name;
      // A null or empty name is replaced by a name that is unique within the project.
      if (StringUtils.isNullOrEmpty(testSuiteName)) {
        name = ModelItemNamer.getUniqueName("Test Suite", project);
      } else {
        name = testSuiteName;
      }
      project.addNewTestSuite(name);
    }).start();
  }

  /**
   * Asynchronously adds a test case with the specified name in a certain test
   * suite, which in turn is part of a project. If the project or the test suite
   * doesn't exist, no test case will be added.
   *
   * @param projectName  String
   * @param testSuiteName String
   * @param testCaseName String
   */

  public static void addTestCase(String projectName, String testSuiteName, String testCaseName) {
    WsdlProjectPro project = getProjectByName(projectName);
    if (project == null) {
      return;
    }
    // The suite is looked up on the calling thread; if it is missing, no thread is started.
    WsdlTestSuite testSuite = project.getTestSuiteByName(testSuiteName);
    if (testSuite == null) {
      return;
    }

    new Thread(() -> {
      String name;
      if (StringUtils.isNullOrEmpty(testCaseName)) {
        name = ModelItemNamer.getUniqueName("Test Case", testSuite);
      } else {
        name = testCaseName;
      }
      testSuite.addNewTestCase(name);
    }).start();
  }

  /**
   * Asynchronously saves a project inside the opened workspace, at a certain path.
   * If there is no such project inside the workspace, no file will be saved.
   *
   * @param projectName String
   * @param url         String
   */

  public static void saveProject(String projectName, String url) {
    WsdlProjectPro project = getProjectByName(projectName);
    if (project == null) {
      return;
    }
    new Thread(() -> {
      try {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(url);
        // Joined with the platform separator, e.g. on Windows url "C:\out" and project "Demo" give "C:\out\Demo.xml".
        if (!url.endsWith(File.separator)) {
          stringBuilder.append(File.separator);
        }
        stringBuilder.append(project.getName());
        stringBuilder.append(XML_EXTENSION);
        String filePath = stringBuilder.toString();

        project.saveIn(new File(filePath));
      } catch (IOException ignored) {
        //NOP
      }
    }).start();
  }

  /**
   * Asynchronously closes a project inside the opened workspace. If the project is remote
   * then it is closed only when isRemote is true.
   *
   * @param projectName   String
   * @param isRemote      boolean
   * @param shouldBeSaved boolean
   */


  public static void closeProject(final String projectName, final boolean isRemote, final boolean shouldBeSaved) {

    new Thread(() -> {
      // The lookup and all checks happen on the worker thread, so this method starts a thread even
      // when the project does not exist.
      WsdlProjectPro project = getProjectByName(projectName);
      if (project == null) {
        return;
      }
      ContextClassLoaderSetup.setContextClassLoader();
      // Local projects are handled in full in this branch and never reach the isRemote check.
      if (!project.isRemote()) {
        try {
          if (shouldBeSaved) {
            // The index is read before saving. After save, the project at that same workspace
            // position is read again, and that instance is the one closed.
            int indexOfProject = ApplicationEnvironment.getWorkspace().getIndexOfProject(project);
            SaveStatus saveStatus = project.save();
            project = (WsdlProjectPro) ApplicationEnvironment.getWorkspace().getProjectAt(indexOfProject);
            // If the save does not succeed, the project stays open.
            if (saveStatus != SaveStatus.SUCCESS) {
              return;
            }
          }
          // An IOException from save or close leaves the project as it was, with no error
          // reported.
          project.getWorkspace().closeProject(project);
        } catch (IOException ignored) {
          //NOP
        }
        return;
      }
      // A remote project is never saved here and is closed only when isRemote is true.
      if (isRemote) {
        project.getWorkspace().closeProject(project);
      }
    }).start();
  }

  /**
   * Asynchronously closes all the opened projects inside the workspace.
   *
   * @param shouldBeSaved boolean
   */


  public static void closeAllOpenedProjects(final boolean shouldBeSaved) {
    WorkspaceImpl workspace = (WorkspaceImpl) ApplicationEnvironment.getWorkspace();
    if (workspace == null) {
      return;
    }


    // This snapshot is taken on the calling thread, so projects opened after this point are not
    // closed.
    List<WsdlProjectPro> openedProjects = new ArrayList<>();
    for (Project project : workspace.getProjectList()) {
      if (project.isOpen()) {
        openedProjects.add((WsdlProjectPro) project);
      }
    }
    if (openedProjects.isEmpty()) {
      return;
    }

    ContextClassLoaderSetup.setContextClassLoader();

    new Thread(() -> {
      for (WsdlProjectPro project : openedProjects) {
        try {
          if (shouldBeSaved) {
            int index = workspace.getIndexOfProject(project);
            SaveStatus saveStatus = project.save();
            // As in closeProject, the instance at the old index is read again after save and then
            // closed. A save that does not succeed, or an IOException, skips the close.
            project = (WsdlProjectPro) workspace.getProjectAt(index);
            if (saveStatus != SaveStatus.SUCCESS) {
              continue;
            }
          }
          workspace.closeProject(project);
        } catch (IOException ignored) {
        }
      }
    }).start();
  }

  @Nullable
  private static WsdlProjectPro getProjectByName(String projectName) {
    Workspace workspace = ApplicationEnvironment.getWorkspace();
    // Returns null when no workspace is open; callers treat this the same as a missing project.
    if (workspace == null) {
      return null;
    }
    return (WsdlProjectPro) workspace.getProjectByName(projectName);
  }
}
