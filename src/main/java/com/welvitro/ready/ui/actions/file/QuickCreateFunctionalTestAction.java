package com.welvitro.ready.ui.actions.file;

import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.ui.readydialog.wizardpanels.URISetupPanel;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.security.view.wizard.SelectApiPanel;
import com.welvitro.ready.ui.ImportDefinitionPanel;
import com.welvitro.ready.ui.QuickStartDialog;
import com.welvitro.ready.ui.QuickStartOption;
import com.welvitro.ready.ui.WizardDialog;
import com.welvitro.ready.ui.WizardStepPanel;
import com.welvitro.ready.util.ScreenHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Quick-start action for functional tests: from an API definition, from URLs, or from an API of an
 * existing project.
 */
public class QuickCreateFunctionalTestAction extends AbstractQuickStartAction {
    public static final String DEFINITION_OPTION = "Description File";
    public static final String REST_URL_OPTION = "URL";
    public static final String EXISTING_API = "Existing Project";
    private final String helpUrl = UISupport.modifyUrl("/functional/getting_started/start", 0);

    public QuickCreateFunctionalTestAction() {
        super("Functional Test", "/functional_test_icon.png");
    }

    @Override
    protected void sendAnalytics() {
    }

    @Override
    protected QuickStartDialog getQuickStartDialog() {
        List<QuickStartOption> options = Arrays.asList(new QuickStartOption(DEFINITION_OPTION, "Swagger/OpenAPI, WSDL, WADL."),
                new QuickStartOption(REST_URL_OPTION, "Location of REST API", "Select", true),
                new QuickStartOption(EXISTING_API, "API from an existing project", "Select", true));
        return new QuickStartDialog("New Functional Test", options, "Learn more about functional tests", helpUrl,
                LicenseManagerServiceFactory.getInstance().getLicenseManagerServiceForModule(LicensedModule.SoapUIPro),
                "Create a Functional Test from: ");
    }

    @Override
    public WizardDialog getWizardDialog(String selectedOption) {
        return new WizardDialog("New Functional Test", selectedOption + " Setup", ScreenHelper.getScaledDimension(700, 550),
                makeWizardPanels(selectedOption), "Learn more about functional tests", helpUrl);
    }

    private List<? extends WizardStepPanel> makeWizardPanels(String selectedOption) {
        switch (selectedOption) {
            case DEFINITION_OPTION:
                return Collections.singletonList(new ImportDefinitionPanel());
            case REST_URL_OPTION:
                return Collections.singletonList(new URISetupPanel());
            case EXISTING_API:
                return Collections.singletonList(new SelectApiPanel());
            default:
                throw new Error("Unknown option: " + selectedOption);
        }
    }
}
