/*
 * Runs the quick-start flow for creating a security test. A start dialog offers up to three source
 * options, and the option the user picks decides which wizard panels are built.
 * getQuickStartDialog builds the option list and offers the existing-API choice only when some
 * workspace project already has an interface. getWizardDialog takes the chosen option's label and
 * builds a two-step wizard. Its first panel gathers the target, and its second is a
 * SelectScansPanel on every path. One license manager held in a field is passed to the start
 * dialog and to the panels, and each wizard path records its own analytics event when its panels
 * are made.
 */
package com.welvitro.ready.ui.actions.file;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.ui.readydialog.wizardpanels.URISecureSetupPanel;
import com.welvitro.analytics.impl.events.wowwizard.security.CreateNewSecurityTestFromDefinitionEvent;
import com.welvitro.analytics.impl.events.wowwizard.security.CreateNewSecurityTestFromEndpointEvent;
import com.welvitro.analytics.impl.events.wowwizard.security.CreateNewSecurityTestFromExistingEvent;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.module.ModuleType;
import com.welvitro.ready.license.CommandLineLicenseFacade;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.slm.LicenseManagerService;
import com.welvitro.ready.security.view.wizard.SelectApiPanel;
import com.welvitro.ready.security.view.wizard.SelectScansPanel;
import com.welvitro.ready.ui.ImportDefinitionWithoutGraphQLPanel;
import com.welvitro.ready.ui.QuickStartDialog;
import com.welvitro.ready.ui.QuickStartOption;
import com.welvitro.ready.ui.WizardDialog;
import com.welvitro.ready.ui.WizardStepPanel;

import java.awt.Dimension;
import java.util.Arrays;
import java.util.List;

public class QuickCreateSecureTestAction extends AbstractQuickStartAction {
    private static final MessageSupport messages = MessageSupport.getMessages(QuickCreateSecureTestAction.class);
    /**
     * These localized labels also serve as the keys that makeWizardPanels compares against, so the
     * text shown for an option and the string passed back to getWizardDialog must match exactly.
     */
    public static final String DEFINITION_OPTION = messages.get("QuickCreateSecureTestAction.DefinitionOption");
    public static final String REST_URL_OPTION = messages.get("QuickCreateSecureTestAction.URL");
    public static final String EXISTING_API_OPTION = messages.get("QuickCreateSecureTestAction.ExistingAPI");


    private final String helpLinkUrl = UISupport.modifyUrl("/soapui/secure/tutorial/your-first-test/create.html", 0);
    /**
     * Fetched once per action instance and handed to the start dialog and to each panel
     * constructor that takes a license manager.
     */
    private final LicenseManagerService licenseManagerService = CommandLineLicenseFacade.getLicenseManager(LicensedModule.SoapUIPro);

    public QuickCreateSecureTestAction() {
        this(messages.get("QuickCreateSecureTestAction.Caption"));
    }

    public QuickCreateSecureTestAction(String actionName) {
        super(actionName, "/secure_test_icon.svg");
    }

    @Override
    protected void sendAnalytics() {
        Analytics.trackAction(ReadyApiActions.START_QUICK_NEW_SECURE_TEST_WIZARD);
    }

    @Override
    protected QuickStartDialog getQuickStartDialog() {
        List<QuickStartOption> options = getOptions();
        String helpUrl = UISupport.modifyUrl("/soapui/secure/tutorial/your-first-test/create.html", 0);
        return new QuickStartDialog(
                messages.get("QuickCreateSecureTestAction.StartDialog.Title"),
                options,
                messages.get("QuickCreateSecureTestAction.StartDialog.HelpLinkText"),
                helpUrl, licenseManagerService,
                messages.get("QuickCreateSecureTestAction.StartDialog.Header")
        );
    }

    /**
     * The definition and URL options are always offered, and the existing-API option is appended
     * only when apisExist finds a project with at least one interface, so an empty workspace
     * yields a two-item list.
     */
    private List<QuickStartOption> getOptions() {
        QuickStartOption define = new QuickStartOption(DEFINITION_OPTION,
                messages.get("QuickCreateSecureTestAction.DefinitionOption.Description"),
                messages.get("QuickCreateSecureTestAction.ButtonLabel"));
        QuickStartOption enterTestURL = new QuickStartOption(REST_URL_OPTION,
                messages.get("QuickCreateSecureTestAction.URL.Description"),
                messages.get("QuickCreateSecureTestAction.ButtonLabel"),
                true);
        QuickStartOption selectExistingAPI = new QuickStartOption(EXISTING_API_OPTION,
                messages.get("QuickCreateSecureTestAction.ExistingAPI.Description"),
                messages.get("QuickCreateSecureTestAction.ButtonLabel"),
                true);
        return apisExist()
                ? Arrays.asList(define, enterTestURL, selectExistingAPI)
                : Arrays.asList(define, enterTestURL);
    }

    /**
     * Returns true at the first project whose interface count is above zero; with no projects, or
     * none with interfaces, the loop ends and the method returns false.
     */
    private boolean apisExist() {
        for (Project project : ApplicationEnvironment.getWorkspace().getProjectList()) {
            int wsdls = project.getInterfaceCount();
            if (wsdls > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public WizardDialog getWizardDialog(String selectedOption) {
        return new WizardDialog(
                messages.get("QuickCreateSecureTestAction.Wizard.Title"),
                String.format(messages.get("QuickCreateSecureTestAction.Wizard.Header"), selectedOption),
                new Dimension(960, 750),
                makeWizardPanels(selectedOption),
                messages.get("QuickCreateSecureTestAction.Wizard.HelpLinkText"), helpLinkUrl);

    }

    /**
     * Matches the option by string equality, records the matching analytics event, and returns
     * that source's first panel followed by a scan selection panel given the same option. A null
     * option throws NullPointerException at the first equals call, and an unrecognized label
     * throws an Error whose message carries that label.
     */
    private List<? extends WizardStepPanel> makeWizardPanels(String selectedOption) {
        if (selectedOption.equals(DEFINITION_OPTION)) {
            com.welvitro.analytics.Analytics.getAnalyticsManager().trackEvent(new CreateNewSecurityTestFromDefinitionEvent());
            return Arrays.asList(
                    new ImportDefinitionWithoutGraphQLPanel(ModuleType.SECURE),
                    new SelectScansPanel(selectedOption, licenseManagerService));
        } else if (selectedOption.equals(REST_URL_OPTION)) {
            com.welvitro.analytics.Analytics.getAnalyticsManager().trackEvent(new CreateNewSecurityTestFromEndpointEvent());
            return Arrays.asList(
                    new URISecureSetupPanel(),
                    new SelectScansPanel(selectedOption, licenseManagerService));
        } else if (selectedOption.equals(EXISTING_API_OPTION)) {
            com.welvitro.analytics.Analytics.getAnalyticsManager().trackEvent(new CreateNewSecurityTestFromExistingEvent());
            return Arrays.asList(
                    new SelectApiPanel(licenseManagerService),
                    new SelectScansPanel(selectedOption, licenseManagerService));
        } else {
            throw new Error(String.format(messages.get("QuickCreateSecureTestAction.Wizard.ErrorMessage"), selectedOption));
        }
    }
}
