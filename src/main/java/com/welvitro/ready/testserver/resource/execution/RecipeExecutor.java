/*
 * Turns a recipe test case into a saved project and passes it to ProjectExecutor. It builds the
 * execution parameters and parses the recipe into a project. It then saves the project to a
 * temporary file named for the execution id and adds client certificate settings when a
 * certificate file name is given.
 */
package com.welvitro.ready.testserver.resource.execution;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.welvitro.ready.recipe.JsonRecipeParser;
import com.welvitro.ready.recipe.ObjectRecipeParser;
import com.welvitro.ready.recipe.ParseException;
import com.welvitro.ready.recipe.teststeps.TestCaseStruct;
import com.welvitro.ready.testserver.model.UserDAO;
import com.welvitro.ready.testserver.resource.files.TempFiles;

import java.io.File;
import java.io.IOException;

import javax.ws.rs.core.Response;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class RecipeExecutor {

    private final ObjectRecipeParser recipeParser = new JsonRecipeParser();
    private ProjectExecutor projectExecutor;

    public RecipeExecutor(ProjectExecutor projectExecutor) {
        this.projectExecutor = projectExecutor;
    }

    public Response executeTestRecipe(TestCaseStruct testcase, String executionId, boolean async,
                                      String callbackUrl, UserDAO user, ReportType reportType,
                                      String projectName) throws IOException, ParseException {
        ExecutionParameters executionParameters = new ExecutionParameters()
                .withAsync(async)
                .withCallbackUrl(callbackUrl)
                .withReportType(reportType)
                .withUser(user);

        WsdlProjectPro project = recipeParser.parse(testcase);
        String projectFilePath = TempFiles.createFileName(executionId, "project.xml");
        // Creates the empty file, and any missing parent folders, before the project points to it
        // and saves.
        FileUtils.touch(new File(projectFilePath));
        project.setPath(projectFilePath);
        // The SoapUI ${projectDir} property makes the resource root resolve to the folder that
        // holds the temporary project file.
        project.setResourceRoot("${projectDir}");
        project.save();

        // The certificate path and password are set only when a non-blank file name is given; a
        // password without a file name is ignored.
        if(StringUtils.isNotBlank(testcase.clientCertFileName)){
            executionParameters
                .withClientCertFilePath(testcase.clientCertFileName)
                .withClientCertPassword(testcase.clientCertPassword);
        }

        return projectExecutor.executeProject(executionParameters, 0L, project, executionId, projectName, null);
    }
}
