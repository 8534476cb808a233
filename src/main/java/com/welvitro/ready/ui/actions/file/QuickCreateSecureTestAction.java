/*
 * Offers the choices for starting a new security test and builds the matching wizard. The option
 * labels are shared constants: the dialog lists them, and makeWizardPanels switches on the string
 * passed to getWizardDialog, so that string must equal one of them. Each wizard starts with a step
 * for its source and ends with SelectScansPanel. The existing-project option is listed only when
 * some workspace project already has an interface.
 */
package com.welvitro.ready.ui.actions.file;

import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.ui.readydialog.wizardpanels.URISecureSetupPanel;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.security.view.wizard.SelectApiPanel;
import com.welvitro.ready.security.view.wizard.SelectScansPanel;
import com.welvitro.ready.ui.ImportDefinitionPanel;
import com.welvitro.ready.ui.QuickStartDialog;
import com.welvitro.ready.ui.QuickStartOption;
import com.welvitro.ready.ui.WizardDialog;
import com.welvitro.ready.ui.WizardStepPanel;
import com.welvitro.ready.util.ScreenHelper;

import java.util.Arrays;
import java.util.List;

public class QuickCreateSecureTestAction extends AbstractQuickStartAction {
    /**
     * These labels are both shown in the dialog and matched exactly by the switch in
     * makeWizardPanels, so changing one changes both.
     */
    public static final String DEFINITION_OPTION = "Description File";
    public static final String REST_URL_OPTION = "URL";
    public static final String EXISTING_API_OPTION = "ReadyAPI Project";


    /**
     * Used only by the wizard; getQuickStartDialog builds the same URL again on its own.
     */
    private final String helpLinkUrl = UISupport.modifyUrl("/secure/tutorial/your-first-test/create.html", 0);

    public QuickCreateSecureTestAction() {
        super("Security Test", "/secure_test_icon.png");
    }

    protected void sendAnalytics() {
        com.eviware.soapui.analytics.Analytics.trackAction(ReadyApiActions.START_QUICK_NEW_SECURE_TEST_WIZARD);
    }

    protected QuickStartDialog getQuickStartDialog() {
        List<QuickStartOption> options = getOptions();
        String helpUrl = UISupport.modifyUrl("/secure/tutorial/your-first-test/create.html", 0);

        return new QuickStartDialog("New Security Test", options, "Learn more about security tests",
                helpUrl,
                LicenseManagerServiceFactory.getInstance().getLicenseManagerServiceForModule(LicensedModule.Secure), "Create a Security Test from: ");
    }


    /**
     * The description and URL options are always offered, in that order.
     */
    private List<QuickStartOption> getOptions() {
        QuickStartOption descriptionOption = new QuickStartOption(DEFINITION_OPTION, "Swagger/OpenAPI, WSDL, WADL.", "Select");
        QuickStartOption urlOption = new QuickStartOption(REST_URL_OPTION, "Location of REST API", "Select", true);
        QuickStartOption projectOption = new QuickStartOption(EXISTING_API_OPTION, "API from an existing project", "Select", true);

        if (apisExist()) {
            return Arrays.asList(descriptionOption, urlOption, projectOption);
        }

        return Arrays.asList(descriptionOption, urlOption);

    }

    /**
     * Stops at the first project with at least one interface. An empty workspace, or one whose
     * projects have none, gives false.
     */
    private boolean apisExist() {
        for (Project project : ApplicationEnvironment.getWorkspace().getProjectList()) {
            if (project.getInterfaceCount() > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public WizardDialog getWizardDialog(String option) {
        // The step title adds " Setup" to the option, e.g. "URL Setup" for REST_URL_OPTION.
        return new WizardDialog("New Security Test", option + " Setup",
                ScreenHelper.getScaledDimension(700, 600), makeWizardPanels(option), "Learn more about security tests", helpLinkUrl);
    }

    private List<? extends WizardStepPanel> makeWizardPanels(String option) {
        switch (option) {
            case DEFINITION_OPTION:
                return Arrays.asList(new ImportDefinitionPanel(), new SelectScansPanel());
            case REST_URL_OPTION:
                return Arrays.asList(new URISecureSetupPanel(), new SelectScansPanel());
            case EXISTING_API_OPTION:
                return Arrays.asList(new SelectApiPanel(), new SelectScansPanel());
        }
        // Reached for any string other than the three constants. A null option fails earlier,
        // since switching on a null String throws NullPointerException.
        throw new Error("Unknown option: " + option);
    }
}
