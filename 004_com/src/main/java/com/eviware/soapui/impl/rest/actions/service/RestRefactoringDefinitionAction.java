/*
 * Refactors an existing REST service against a new API definition chosen by the user. perform
 * checks the license and shows a settings form whose definition field and format radio group are
 * pre-filled from the service; a Choose button opens an API picker that updates both. perform then
 * turns the entered location into a URL, verifies that it exists, and hands it to a RAML, WADL or
 * Swagger/OpenAPI definition manager that applies the update. Swagger input is first imported into
 * a throwaway project to get a service the manager works against. The temporary project and the
 * chosen SwaggerHub entry are cleared once the update step ends, whatever its outcome.
 */
package com.eviware.soapui.impl.rest.actions.service;

import com.eviware.soapui.SoapUIProCore;
import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.rest.RestServiceEx;
import com.eviware.soapui.impl.rest.refactoring.definition.manager.AbstractDefinitionManager;
import com.eviware.soapui.impl.rest.refactoring.definition.manager.RamlDefinitionManager;
import com.eviware.soapui.impl.rest.refactoring.definition.manager.SwaggerDefinitionManager;
import com.eviware.soapui.impl.rest.refactoring.definition.manager.WadlDefinitionManager;
import com.eviware.soapui.impl.support.definition.support.InvalidDefinitionException;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.support.PathUtils;
import com.eviware.soapui.plugins.ActionConfiguration;
import com.eviware.soapui.plugins.Plugin;
import com.eviware.soapui.ready.LicenseCheckUtils;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.x.form.support.ADialogBuilder;
import com.eviware.x.form.support.AField;
import com.eviware.x.form.support.AForm;
import com.eviware.x.form.support.XFormRadioGroup;
import com.welvitro.ready.core.exception.ReadyApiException;
import com.welvitro.ready.ui.project.importapi.DefinitionFormField;
import com.welvitro.ready.ui.project.importapi.SelectApiDialog;
import com.welvitro.swagger.SwaggerImporterFactory;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Date;
import java.util.Locale;

import javax.swing.AbstractAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ActionConfiguration(targetType = AbstractRestService.class)
public class RestRefactoringDefinitionAction extends BaseDefinitionAction {

    public static final String SOAPUI_ACTION_ID = "RestRefactoringDefinitionAction";
    public static final String SOAPUI_VALID_LICENCE_ERROR = "No valid license available to use this feature!";
    private static final MessageSupport messages = MessageSupport.getMessages(RestRefactoringDefinitionAction.class);
    private final static Logger logger = LoggerFactory.getLogger(RestRefactoringDefinitionAction.class);
    private final static String chooseDefinitionPrompt = "Choose an API definition that will be used to refactor %s:";

    public RestRefactoringDefinitionAction() {
        super(messages.get("RestRefactoringDefinitionAction.Name"), messages.get("RestRefactoringDefinitionAction.Description"));
    }

    /**
     * The format defaults to WADL, and later checks override earlier ones. A location ending in
     * .json, .yaml or .swagger, or starting with the SwaggerHub API URL, picks Swagger, while
     * .raml picks RAML only when a RAML plugin was found. So "Pets.YAML" becomes Swagger, but
     * "api.raml" stays WADL without the plugin. An empty or null location keeps WADL.
     */
    private void selectFormatForLocation(String location) {
        dialog.setValue(RefactorDefinitionSettingsDialog.DEFINITION_FORMAT, RefactorDefinitionSettingsDialog.TYPE_WADL);
        if (StringUtils.isNullOrEmpty(location)) {
            return;
        }

        // Locale.ROOT keeps the lower-casing independent of the user's locale, so extension
        // matching gives the same result everywhere.
        String lowerLocation = location.toLowerCase(Locale.ROOT);
        if (lowerLocation.endsWith(SWAGGER_EXTENSION)
                || lowerLocation.endsWith(JSON_EXTENSION)
                || lowerLocation.endsWith(YAML_EXTENSION)
                || lowerLocation.startsWith(SWAGGERHUB_URL)) {
            dialog.setValue(RefactorDefinitionSettingsDialog.DEFINITION_FORMAT, RefactorDefinitionSettingsDialog.TYPE_SWAGGER);
        }

        if (isRamlPluginInstalled && lowerLocation.endsWith(RAML_EXTENSION)) {
            dialog.setValue(RefactorDefinitionSettingsDialog.DEFINITION_FORMAT, RefactorDefinitionSettingsDialog.TYPE_RAML);
        }
    }

    private void selectFormatForSource(String source, int selectionTab) {
        // tab 2 of the select dialog picks an API from SwaggerHub
        if (selectionTab == 2) {
            dialog.setValue(RefactorDefinitionSettingsDialog.DEFINITION_FORMAT, RefactorDefinitionSettingsDialog.TYPE_SWAGGER);
        } else {
            // Other tabs supply a file path or URL, so the format is guessed from its text.
            selectFormatForLocation(source);
        }
    }

    /**
     * A RestServiceEx service always gets Swagger preselected; any other service is guessed from
     * its stored definition location.
     */
    private void selectFormatForService(AbstractRestService service) {
        if (service instanceof RestServiceEx) {
            dialog.setValue(RefactorDefinitionSettingsDialog.DEFINITION_FORMAT, RefactorDefinitionSettingsDialog.TYPE_SWAGGER);
        } else {
            selectFormatForLocation(service.getDefinition());
        }
    }

    /**
     * Sets the flag by OR-ing over every installed plugin whose id name contains "RAML", matched
     * case-sensitively, and hides the RAML radio button when none match. It must run before any
     * format guess, because selectFormatForLocation reads the flag.
     */
    private void updateRamlFormatOption() {
        isRamlPluginInstalled = false;
        for (Plugin plugin : SoapUIProCore.getInstance().getPluginManager().getInstalledPlugins()) {
            isRamlPluginInstalled |= plugin.getInfo().getId().getName().contains("RAML");
        }

        XFormRadioGroup formField = (XFormRadioGroup) dialog.getFormField(RefactorDefinitionSettingsDialog.DEFINITION_FORMAT);
        if (!isRamlPluginInstalled) {
            formField.getComponentFromGroup(RefactorDefinitionSettingsDialog.TYPE_RAML).setVisible(false);
        }
    }

    private void initDefinitionField() {
        String definition = restService.getDefinition();
        // The field starts with the service's definition path expanded against the service, and
        // its Choose button opens the API picker for that same service.
        definitionField = new DefinitionFormField(PathUtils.expandPath(definition, (AbstractWsdlModelItem) restService), "ChooseAPIRefactorTextField", new AbstractAction("Choose...") {
            @Override
            public void actionPerformed(ActionEvent e) {
                showSelectApiDialog(restService);
            }
        });
        // Hands the custom field to the form as its component and fixes its size from the shared
        // width and height constants.
        dialog.getFormField(RefactorDefinitionSettingsDialog.DEFINITION_URL).setProperty("component", definitionField);
        dialog.getFormField(RefactorDefinitionSettingsDialog.DEFINITION_URL).setProperty("preferredSize", new Dimension(TEXTFIELD_WIDTH, TEXTFIELD_HEIGHT));
    }

    /**
     * A fresh form is built on every call, with request creation ticked by default. Order matters:
     * the definition field must exist before the picker can update it, and the RAML flag must be
     * known before the format is guessed. The stored definition is written into the field only
     * when its target exists, checked directly on the calling thread with the active SwaggerHub
     * key. perform continues only when show() returns true.
     */
    private boolean showSettingsDialog() {
        dialog = ADialogBuilder.buildDialog(RefactorDefinitionSettingsDialog.class);
        dialog.setBooleanValue(RefactorDefinitionSettingsDialog.CREATE_REQUESTS, true);
        dialog.setResizable(false);
        initDefinitionField();
        updateRamlFormatOption();
        selectFormatForService(restService);
        String definition = restService.getDefinition();
        if (PathUtils.targetPathExists(definition, getSwaggerApiKey())) {
            definitionField.updateValue(definition);
        }

        return dialog.show();
    }

    private void showSelectApiDialog(AbstractRestService service) {
        // This local dialog is the picker, not the settings form held in the field of the same
        // name.
        SelectApiDialog dialog = new SelectApiDialog(service, String.format(chooseDefinitionPrompt, service.getName()));

        UISupport.showDialog(dialog);

        String selectedApi = dialog.getSelectedApi();
        // A SwaggerHub pick is remembered even when no API string comes back, so its OAS version
        // can later take precedence over the URL.
        if (dialog.getSelectionTab() == 2) {
            selectedSwaggerApiDescriptionEntry = dialog.getSelectedApiDescriptionEntry();
        }
        // When nothing is chosen, the field and the format stay as they were.
        if (selectedApi != null) {
            definitionField.updateValue(selectedApi);
            selectFormatForSource(selectedApi, dialog.getSelectionTab());
        }
    }

    @Override
    public void perform(AbstractRestService restService, Object navigatorItem) {
        // Analytics is recorded only when no navigator item is passed.
        if (navigatorItem == null) {
            Analytics.trackAction(ReadyApiActions.REFACTOR_DEFINITION_NAVIGATOR,"DefinitionType", "REST");
        }

        if (!LicenseCheckUtils.userHasAccessToSoapUING()) {
            UISupport.showErrorMessage(SOAPUI_VALID_LICENCE_ERROR);
            return;
        }

        // restService must be set before the form is built, because field setup, format guessing
        // and the later version lookups all read it.
        this.restService = restService;
        if (!showSettingsDialog()) {
            return;
        }
        String definitionUrl = resolveDefinitionUrl();
        if (definitionUrl == null) {
            return;
        }

        // Unlike the silent check during form setup, this one shows progress. A failed check
        // counts as existing, so only a definite "missing" answer stops the action here.
        if (!checkIfPathExistsWithProgressDialog(definitionUrl, getSwaggerApiKey())) {
            UISupport.showErrorMessage(String.format(messages.get("RestRefactoringDefinitionAction.Errors.NonExistingUrl"), definitionUrl));
            return;
        }

        AbstractDefinitionManager definitionManager = null;
        boolean hasDefinition = false;
        WsdlProject project = null;
        try {
            // The format value is the radio group label. An unrecognised value is only logged and
            // leaves hasDefinition false, so the method returns without updating.
            String format = dialog.getValue(RefactorDefinitionSettingsDialog.DEFINITION_FORMAT);
            if (format.equals(RefactorDefinitionSettingsDialog.TYPE_RAML)) {
                definitionManager = new RamlDefinitionManager();
                hasDefinition = definitionManager.initialize(restService, definitionUrl);
            } else if (format.equals(RefactorDefinitionSettingsDialog.TYPE_SWAGGER)) {
                project = new WsdlProject();
                // The definition is imported into the temporary project using the version from
                // extractOasVersion. Only the first imported service is used, and a null one skips
                // the manager, so nothing is updated.
                AbstractRestService tempService = (AbstractRestService) SwaggerImporterFactory.createInstance(project, extractOasVersion(definitionUrl))
                        .importSwagger(definitionUrl, getSwaggerApiKey())[0];
                if (tempService != null) {
                    definitionManager = new SwaggerDefinitionManager();
                    hasDefinition = ((SwaggerDefinitionManager) definitionManager).initialize(restService, tempService, definitionUrl);
                }
            } else if (format.equals(RefactorDefinitionSettingsDialog.TYPE_WADL)) {
                definitionManager = new WadlDefinitionManager();
                hasDefinition = definitionManager.initialize(restService, definitionUrl);
            } else {
                logger.error(messages.get("RestRefactoringDefinitionAction.Errors.UpdateFromUnknownSource"));
            }

            // This covers a manager that declined the definition, a null imported service and an
            // unknown format; definitionManager is always non-null once this check passes.
            if (!hasDefinition) {
                return;
            }

            // The checkbox value is read as a string, and Boolean.valueOf gives true only for
            // "true" in any letter case, so any other value turns request creation off.
            definitionManager.addParam(AbstractDefinitionManager.Param.createDefaultRequests,
                    Boolean.valueOf(dialog.getValue(RefactorDefinitionSettingsDialog.CREATE_REQUESTS)));
            // A ReadyApiException from the update is logged and shown, and the last-updated time is
            // then left unchanged.
            try {
                definitionManager.updateDefinition();
                restService.setLastUpdated(new Date());
            } catch (ReadyApiException e) {
                logger.error(messages.get("RestRefactoringDefinitionAction.Errors.ErrorOccurredDuringUpdateDefinition"), e);
                UISupport.showErrorMessage(e);
            }
        } catch (Exception e) {
            logger.error("An error occurred during interface refactor: ", e);
            UISupport.showErrorMessage(e);
        } finally {
            if (project != null) {
                project.release();
            }
            selectedSwaggerApiDescriptionEntry = null;
        }
    }

    /**
     * Returns null for an empty field, which stops perform. A path naming an existing local file
     * becomes a file URL, so "/tmp/api.json" becomes "file:/tmp/api.json"; anything else, such as
     * an http URL, is returned as typed. If the conversion throws, the error is shown but the
     * original text is still returned.
     */
    private String resolveDefinitionUrl() {
        String definitionUrl = definitionField.getValue();
        if (StringUtils.isNullOrEmpty(definitionUrl)) {
            return null;
        }

        try {
            File file = new File(definitionUrl);
            if (file.exists()) {
                definitionUrl = file.toURI().toURL().toString();
            }
        } catch (Exception e) {
            logger.error("An error occurred when getting url: ", e);
            UISupport.showInvalidDefinitionExceptionMessage(new InvalidDefinitionException(e));
        }

        return definitionUrl;
    }

    /**
     * Each field constant is a localized label that also serves as the key for reading and writing
     * that form field. The radio values list the formats in display order, and the TYPE constants
     * are the exact strings the format comparisons in perform expect.
     */
    @AForm(description = "RestRefactoringDefinitionAction.Dialog.Description", name = "RestRefactoringDefinitionAction.Name")
    public interface RefactorDefinitionSettingsDialog {
        String TYPE_RAML = "RAML";
        String TYPE_WADL = "WADL";
        String TYPE_SWAGGER = "Swagger/OpenAPI";

        @AField(name = "RestRefactoringDefinitionAction.Dialog.DefinitionUrlName", description = "RestRefactoringDefinitionAction.Dialog.DefinitionUrlDescription", type = AField.AFieldType.COMPONENT)
        String DEFINITION_URL = messages.get("RestRefactoringDefinitionAction.Dialog.DefinitionUrlName");

        @AField(name = "RestRefactoringDefinitionAction.Dialog.CreateNewRequestName", description = "RestRefactoringDefinitionAction.Dialog.CreateNewRequestDescription", type = AField.AFieldType.BOOLEAN)
        String CREATE_REQUESTS = messages.get("RestRefactoringDefinitionAction.Dialog.CreateNewRequestName");

        @AField(name = "RestRefactoringDefinitionAction.Dialog.DefinitionFormatName", description = "RestRefactoringDefinitionAction.Dialog.DefinitionFormatDescription", type = AField.AFieldType.RADIOGROUP, values = {TYPE_WADL, TYPE_RAML, TYPE_SWAGGER})
        String DEFINITION_FORMAT = messages.get("RestRefactoringDefinitionAction.Dialog.DefinitionFormatName");
    }
}
