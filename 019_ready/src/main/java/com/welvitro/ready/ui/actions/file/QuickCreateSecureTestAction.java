/*
 * Defines the quick-start entry for creating a security test. The quick-start dialog always offers
 * a description-file option and a REST URL option. It adds an existing-project option only when
 * some workspace project has at least one interface. The label the user picks is later passed to
 * getWizardDialog, which maps it to an input panel followed by a scan-selection panel.
 */
package com.welvitro.ready.ui.actions.file;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.support.UISupport;
import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.security.view.wizard.EnterRestUrlPanel;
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
     * These labels are both shown in the dialog and matched as switch keys in makeWizardPanels, so
     * editing one changes both the display and the matching.
     */
    public static final String DEFINITION_OPTION = "Description File";
    public static final String REST_URL_OPTION = "URL";
    public static final String EXISTING_API_OPTION = "Ready! API Project";
    /**
     * Computed once per action instance. getQuickStartDialog builds the same URL again rather than
     * reading this field.
     */
    private final String helpLinkUrl = UISupport.modifyUrl("/secure/getting_started/createproject", 0);

    public QuickCreateSecureTestAction() {
        super("Security Test", "/secure_test_icon.png");
    }

    @Override
    protected void sendAnalytics() {
        Analytics.trackAction(AnalyticsManager.Category.SECURITY, ReadyApiActions.START_QUICK_NEW_SECURE_TEST_WIZARD);
    }

    @Override
    protected QuickStartDialog getQuickStartDialog() {

        // The license service for the Secure module is passed to the dialog along with the
        // options.
        return new QuickStartDialog("New Security Test", getOptions(), "Learn more about security tests",
                UISupport.modifyUrl("/secure/getting_started/createproject", 0),
                LicenseManagerServiceFactory.getInstance().getLicenseManagerServiceForModule(LicensedModule.Secure), "Create a Security Test from: ");
    }

    private List<QuickStartOption> getOptions() {
        final QuickStartOption wsdl = new QuickStartOption(DEFINITION_OPTION, "WSDL, WADL, Swagger, other", "Select");
        final QuickStartOption restUrl = new QuickStartOption(REST_URL_OPTION, "Location of REST API", "Select", true);
        final QuickStartOption readyApiProjectUrl = new QuickStartOption(EXISTING_API_OPTION, "API from an existing project", "Select", true);
        // When no project has interfaces, the list holds only the first two options; an empty
        // workspace, for example, gives wsdl and restUrl.
        return apisExist() ? Arrays.asList(wsdl, restUrl, readyApiProjectUrl) : Arrays.asList(wsdl, restUrl);
    }

    private boolean apisExist() {
        // Stops at the first project with a non-zero interface count, and an empty project list
        // gives false.
        for (Project soapUIProject : SoapUI.getWorkspace().getProjectList()) {
            if (soapUIProject.getInterfaceCount() > 0) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected WizardDialog getWizardDialog(String selectedOption) {
        // The step title appends " Setup" to the chosen label, for example "URL Setup". The size
        // comes from ScreenHelper scaling of a 700 by 600 base.
        return new WizardDialog("New Security Test", selectedOption + " Setup", ScreenHelper.getScaledDimension(700, 600), makeWizardPanels(
                selectedOption), "Learn more about security tests", helpLinkUrl);
    }

    private List<? extends WizardStepPanel> makeWizardPanels(String selectedOption) {
        // A String switch compares with equals, so a null selectedOption throws
        // NullPointerException, and any label other than the three constants reaches the Error.
        switch (selectedOption) {
            case DEFINITION_OPTION:
                return Arrays.asList(new ImportDefinitionPanel(), new SelectScansPanel());
            case REST_URL_OPTION:
                return Arrays.asList(new EnterRestUrlPanel(), new SelectScansPanel());
            case EXISTING_API_OPTION:
                return Arrays.asList(new SelectApiPanel(), new SelectScansPanel());
            default:
                throw new Error("Unknown option: " + selectedOption);
        }
    }
}
