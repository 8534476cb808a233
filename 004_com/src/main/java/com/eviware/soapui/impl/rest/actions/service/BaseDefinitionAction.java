/*
 * Shared base for REST service definition actions. It works out which OpenAPI version an import
 * should use, and it marks the service as OpenAPI 3 when a 3.x definition replaces a Swagger 2
 * one. It also reads the active SwaggerHub API key and checks whether a definition path exists on
 * a background SwingWorker while a progress dialog is shown. Subclasses fill the protected fields
 * before calling these helpers, because the version lookup reads both the chosen SwaggerHub entry
 * and the service's cached definition.
 */
package com.eviware.soapui.impl.rest.actions.service;

import com.eviware.soapui.config.RestServiceConfig;
import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.wsdl.support.PathUtils;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.eviware.soapui.support.components.ProgressDialog;
import com.eviware.x.form.XFormDialog;
import com.welvitro.ready.ui.project.importapi.DefinitionFormField;
import com.welvitro.readyapi.integrations.importers.swaggerhub.auth.SwaggerHubCredentials;
import com.welvitro.readyapi.integrations.importers.swaggerhub.auth.SwaggerHubCredentialsStorage;
import com.welvitro.readyapi.integrations.importers.swaggerhub.engine.SwaggerApiDescriptionEntry;
import com.welvitro.swagger.SwaggerUtils;

import java.util.concurrent.ExecutionException;

import javax.annotation.Nullable;
import javax.swing.SwingWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseDefinitionAction extends AbstractSoapUIAction<AbstractRestService> {

    private static final Logger logger = LoggerFactory.getLogger(BaseDefinitionAction.class);

    protected static final String SWAGGER_EXTENSION = ".swagger";
    protected static final String RAML_EXTENSION = ".raml";
    protected static final String JSON_EXTENSION = ".json";
    protected static final String YAML_EXTENSION = ".yaml";
    protected static final String SWAGGERHUB_URL = "https://api.swaggerhub.com";
    protected static final int TEXTFIELD_WIDTH = 450;
    protected static final int TEXTFIELD_HEIGHT = 25;
    protected static final int PROGRESS_DIALOG_LENGTH = 1;

    /**
     * Per-invocation state set by subclasses; restService and selectedSwaggerApiDescriptionEntry
     * must be set before the version helpers below are called.
     */
    protected XFormDialog dialog = null;
    protected AbstractRestService restService;
    protected boolean isRamlPluginInstalled;
    protected DefinitionFormField definitionField;
    protected SwaggerApiDescriptionEntry selectedSwaggerApiDescriptionEntry;

    protected BaseDefinitionAction(String name, String description) {
        super(name, description);
    }

    /**
     * The version comes from the first source that gives one: the SwaggerHub entry the user
     * picked, then the URL itself, then the service's cached definition, which always answers
     * either 2.0 or 3.0.
     */
    protected String extractOasVersion(String url) {
        String chosenVersion = extractOasVersionFromChosenDefinition();
        String version = chosenVersion == null ? SwaggerUtils.extractOasVersionFromUrl(url) : chosenVersion;
        return (version == null) ? extractOasVersionFromCachedDefinition() : version;
    }

    @Nullable
    protected String extractOasVersionFromChosenDefinition() {
        return selectedSwaggerApiDescriptionEntry != null ? selectedSwaggerApiDescriptionEntry.getOasVersion() : null;
    }

    protected String extractOasVersionFromCachedDefinition() {

        String type = (((RestServiceConfig) restService.getConfig()).getDefinitionCache()).getPartArray()[0].getType();
        logger.warn("Cached definition type is used. To use different definition type, please choose from the Swagger window.");

        // Only the OpenAPI 3 type string maps to 3.0; any other cached type, Swagger 2 included,
        // falls back to 2.0.
        return type.equals("https://swagger.io/openapiv3/specification") ? "3.0" : "2.0";
    }

    protected void updateWadlVersion(String version) {
        // Only a service currently marked as Swagger 2 is switched, and only when the new version
        // starts with "3.", as "3.0.1" does; "2.0", or a service already marked otherwise, is left
        // unchanged.
        if ("https://swagger.io/swagger2/specification".equals(((RestServiceConfig) restService.getConfig()).getWadlVersion())
                && version.startsWith("3.")) {
            ((RestServiceConfig) restService.getConfig()).setWadlVersion("https://swagger.io/openapiv3/specification");
        }
    }

    protected String getSwaggerApiKey() {
        SwaggerHubCredentials activeCredentials = SwaggerHubCredentialsStorage.instance().getActiveCredentials();
        // Null when no SwaggerHub credentials are active, and callers pass that null on as the key
        // for path checks.
        return activeCredentials != null ? activeCredentials.getAPIKey() : null;
    }

    /**
     * The worker checks the path off the calling thread while the progress dialog runs it, and
     * get() then waits for its answer. An interrupted or failed check is logged and counted as
     * existing, so the caller goes on instead of reporting a missing path.
     */
    protected boolean checkIfPathExistsWithProgressDialog(String path, String swaggerApiKey) {
        ProgressDialog dialog = new ProgressDialog("Checking if path exists",
                "Checking if: " + path + " exists", 1,
                "", true);
        PathExistsSwingWorker worker = new PathExistsSwingWorker(path, swaggerApiKey, dialog);
        dialog.run(worker);
        try {
            return worker.get();
        } catch (InterruptedException | ExecutionException e) {
            logger.error("Cannot check if path exists {}", e.getMessage());
            return true;
        }
    }

    /**
     * Runs the path check in the background, then releases and disposes the progress dialog when
     * finished and drops its reference to it.
     */
    private static class PathExistsSwingWorker extends SwingWorker<Boolean, Void> {
        private final String path;
        private final String apiKey;
        private ProgressDialog progressDialog;

        PathExistsSwingWorker(String path, String apiKey, ProgressDialog progressDialog) {
            this.path = path;
            this.apiKey = apiKey;
            this.progressDialog = progressDialog;
        }

        @Override
        protected Boolean doInBackground()  {
            return PathUtils.targetPathExists(path, apiKey);
        }

        @Override
        protected void done() {
            progressDialog.releaseWorkers();
            progressDialog.dispose();
            progressDialog = null;
        }
    }

}
