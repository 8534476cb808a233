/*
 * Defines the quick-start entry for creating a load test, taking all user-facing text from the
 * class's message bundle. getQuickStartDialog offers definition and URL options, and adds an
 * existing-test-case option only when some suite in the workspace has a test case. The chosen
 * label goes to getWizardDialog. There, makeWizardPanels records an analytics event for that
 * choice and builds a two-panel wizard: an input step followed by a template-selection step.
 */
package com.welvitro.ready.ui.actions.file;

import com.eviware.loadui.ui.view.test.add.wizard.SelectExistingTestCasePanel;
import com.eviware.loadui.ui.view.test.add.wizard.SelectLoadUITemplateForDefinitionsPanel;
import com.eviware.loadui.ui.view.test.add.wizard.SelectLoadUITemplateForExistingTestCasePanel;
import com.eviware.loadui.ui.view.test.add.wizard.SelectLoadUITemplateForRestTestCasePanel;
import com.eviware.soapui.SoapUI;
import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.testsuite.TestSuite;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.ui.readydialog.wizardpanels.URISetupPanel;
import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.ui.ImportDefinitionPanel;
import com.welvitro.ready.ui.QuickStartDialog;
import com.welvitro.ready.ui.QuickStartOption;
import com.welvitro.ready.ui.WizardDialog;
import com.welvitro.ready.ui.WizardStepPanel;
import com.welvitro.ready.util.ScreenHelper;

import java.util.Arrays;
import java.util.List;

public class QuickCreateLoadTestAction extends AbstractQuickStartAction {

    /**
     * Bundle lookups run during class initialization, so the labels below are fixed for each class
     * load. They must differ from one another for makeWizardPanels to tell the options apart.
     */
    private static final MessageSupport messages = MessageSupport.getMessages(QuickCreateLoadTestAction.class);
    public static final String DEFINITION_OPTION = messages.get("QuickCreateLoadTestAction.Definitions");
    public static final String REST_URL_OPTION = messages.get("QuickCreateLoadTestAction.URL");
    /**
     * This label is private, unlike the other two, but makeWizardPanels still compares against it.
     */
    private static final String EXISTING_TEST_CASE = messages.get("QuickCreateLoadTestAction.ExistingTestCase");

    public QuickCreateLoadTestAction() {
        // The caption and icon path go to the AbstractQuickStartAction constructor.
        super(messages.get("QuickCreateLoadTestAction.Caption"), "/load_test_icon.png");
    }

    @Override
    protected void sendAnalytics() {
        Analytics.trackAction(AnalyticsManager.Category.LOADUI, ReadyApiActions.START_QUICK_NEW_LOAD_TEST_WIZARD);
    }

    @Override
    protected QuickStartDialog getQuickStartDialog() {
        List<QuickStartOption> options;
        // Both branches build the first two options the same way and in the same order; the third
        // is added only when hasTestCases finds a test case.
        if (hasTestCases()) {
            options = Arrays.asList(new QuickStartOption(DEFINITION_OPTION, messages.get("QuickCreateLoadTestAction.Definitions.Description")),
                    new QuickStartOption(REST_URL_OPTION, messages.get("QuickCreateLoadTestAction.URL.Description")),
                    new QuickStartOption(EXISTING_TEST_CASE, messages.get("QuickCreateLoadTestAction.ExistingTestCase.Description")));
        } else {
            options = Arrays.asList(new QuickStartOption(DEFINITION_OPTION, messages.get("QuickCreateLoadTestAction.Definitions.Description")),
                    new QuickStartOption(REST_URL_OPTION, messages.get("QuickCreateLoadTestAction.URL.Description")));
        }
        // The help path is relative and is passed as it stands, while the security action routes
        // its path through UISupport.modifyUrl.
        return new QuickStartDialog(messages.get("QuickCreateLoadTestAction.Wizard.Title"), options, messages.get("QuickCreateLoadTestAction.HelpLink"),
                "/loadui_ng/getting_started/start", LicenseManagerServiceFactory.getInstance().getLicenseManagerServiceForModule(LicensedModule.loadUI),
                messages.get("QuickCreateLoadTestAction.Wizard.Description"));
    }

    @Override
    public WizardDialog getWizardDialog(String selectedOption) {
        // The step title joins the label and a bundle suffix with one space, so a label "URL" with
        // suffix "Setup" gives "URL Setup".
        WizardDialog wizardDialog = new WizardDialog(
                messages.get("QuickCreateLoadTestAction.Wizard.Title"),
                String.format("%s %s", selectedOption, messages.get("QuickCreateLoadTestAction.Wizard.TitleSuffix")),
                ScreenHelper.getScaledDimension(700, 550), makeWizardPanels(selectedOption), messages.get("QuickCreateLoadTestAction.HelpLink"),
                "/loadui_ng/getting_started/start");
        // The finish button caption is replaced after construction, before the dialog is returned
        // to the caller.
        wizardDialog.setFinishButtonText(messages.get("QuickCreateLoadTestAction.Wizard.FinishButtonCaption"));
        return wizardDialog;
    }

    /**
     * Returns at the first suite with a positive test case count. One project with suites holding
     * 0 and 3 cases returns true on the second suite, and a workspace with no suites returns
     * false.
     */
    private boolean hasTestCases() {
        for (Project soapUIProject : SoapUI.getWorkspace().getProjectList()) {
            for (TestSuite testSuite : soapUIProject.getTestSuiteList()) {
                if (testSuite.getTestCaseCount() > 0)
                    return true;
            }
        }
        return false;
    }


    private List<WizardStepPanel> makeWizardPanels(String selectedOption) {
        // An if-else chain is used because the labels come from the bundle at runtime, and Java
        // switch labels must be compile-time constants. Each branch records its own analytics
        // action before creating panels, so the event fires every time a wizard is built.
        if (selectedOption.equals(DEFINITION_OPTION)) {
            Analytics.trackAction(AnalyticsManager.Category.LOADUI, ReadyApiActions.START_QUICK_NEW_LOAD_TEST_WIZARD_DEFINITION_BASED);
            return Arrays.asList(new ImportDefinitionPanel(), new SelectLoadUITemplateForDefinitionsPanel());
        } else if (selectedOption.equals(REST_URL_OPTION)) {
            Analytics.trackAction(AnalyticsManager.Category.LOADUI, ReadyApiActions.START_QUICK_NEW_LOAD_TEST_WIZARD_URL_BASED);
            return Arrays.asList(new URISetupPanel(), new SelectLoadUITemplateForRestTestCasePanel());
        } else if (selectedOption.equals(EXISTING_TEST_CASE)) {
            Analytics.trackAction(AnalyticsManager.Category.LOADUI, ReadyApiActions.START_QUICK_NEW_LOAD_TEST_WIZARD_EXISTING_TEST_CASE_BASED);
            return Arrays.asList(new SelectExistingTestCasePanel(), new SelectLoadUITemplateForExistingTestCasePanel());
        } else {
            // The thrown message is the bundle text with the unknown label appended directly; no
            // separator is added here.
            throw new Error(messages.get("QuickCreateLoadTestAction.Error.UnknownOption") + selectedOption);
        }
    }
}
