package com.welvitro.ready.ui.actions.file;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.rest.RestRequestInterface;
import com.eviware.soapui.impl.rest.RestService;
import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.ui.readydialog.CreateSingleDataSourceDialog;
import com.eviware.soapui.ui.readydialog.MultipleTestCaseRunOrDataSourceDialog;
import com.eviware.soapui.ui.readydialog.steps.common.WsdlProjectBuilder;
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
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JTextField;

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
        List<? extends WizardStepPanel> panels = makeWizardPanels(selectedOption);
        return new WizardDialog("New Functional Test", selectedOption + " Setup", ScreenHelper.getScaledDimension(700, 550),
                panels, "Learn more about functional tests", helpUrl) {
            @Override
            public void next() {
                super.next();
                if (isFinished()) {
                    createFunctionalTests(panels.get(0).getContext());
                }
            }
        };
    }

    /**
     * Makes the wizard's test suite, a test case for each operation, resource or URL, then asks
     * whether to run it or add data to it (with one test case: adds data to it).
     */
    @SuppressWarnings("unchecked")
    private void createFunctionalTests(Map<String, Object> context) {
        WsdlProjectBuilder builder = new WsdlProjectBuilder((WorkspaceImpl) SoapUI.getWorkspace());
        List<WsdlTestCase> testCases;
        try {
            if (context.containsKey("URLs")) {
                testCases = builder.createTestCasesFromUri(false, builder.createProjectFromURI(), (List<JTextField>) context.get("URLs"),
                        (List<JComboBox<RestRequestInterface.HttpMethod>>) context.get("Methods"));
            } else {
                Interface api = ((List<Interface>) context.get("__IMPORTED_APIS")).get(0);
                if (api instanceof RestService) {
                    testCases = builder.createRESTFunctionalTests(false, (RestService) api, builder.getResourcesForTests((RestService) api));
                } else {
                    List<com.eviware.soapui.model.iface.Operation> operations = builder.getOperationsForTest(new WsdlInterface[]{(WsdlInterface) api});
                    testCases = operations.isEmpty() ? Collections.emptyList() : builder.createWsdlFunctionalTests(false, operations);
                }
            }
        } catch (Exception e) {
            UISupport.showErrorMessage(e);
            return;
        }
        if (testCases.isEmpty()) {
            return;
        }
        WsdlTestSuite testSuite = testCases.get(0).getTestSuite();
        UISupport.showDialog(testCases.size() > 1 ? new MultipleTestCaseRunOrDataSourceDialog(testSuite,
                LicenseManagerServiceFactory.getInstance().getLicenseManagerServiceForModule(LicensedModule.SoapUIPro))
                : new CreateSingleDataSourceDialog(testSuite));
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
