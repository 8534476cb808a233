/*
 * Offers three ways to start a virtual API, then builds a two-panel wizard for the chosen one: a
 * first panel that takes the source (a definition file, a routing URL for recorded traffic, or
 * REST resources entered by hand) and a generation panel. getQuickStartDialog lists the options,
 * and getWizardDialog takes the chosen option's text, which must match one of the option constants
 * exactly because it selects both the subtitle and the panels. Both dialogs share the same title,
 * help text and help link.
 */
package com.welvitro.ready.ui.actions.file;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.support.UISupport;
import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.ui.EnterRestResourcesPanel;
import com.welvitro.ready.ui.ImportDefinitionPanel;
import com.welvitro.ready.ui.QuickStartDialog;
import com.welvitro.ready.ui.QuickStartOption;
import com.welvitro.ready.ui.WizardDialog;
import com.welvitro.ready.ui.WizardStepPanel;
import com.welvitro.ready.util.ScreenHelper;
import com.welvitro.servicev.ui.GenerateVirtPanel;
import com.welvitro.servicev.ui.SelectRoutingUrlPanel;

import java.awt.Dimension;
import java.util.Arrays;
import java.util.List;

public class QuickCreateVirtAction extends AbstractQuickStartAction {
    /**
     * These strings are both the dialog labels and the case keys in makeWizardPanels, so renaming
     * one changes both.
     */
    public static final String DEFINITION_OPTION = "Description File";
    public static final String REST_RESOURCES_OPTION = "REST Resources";
    public static final String RECORDED_TRAFFIC_OPTION = "Recorded Traffic";
    /**
     * Computed once per instance and passed to both the quick-start dialog and the wizard, so the
     * two always link to the same page.
     */
    private final String helpUrl = UISupport.modifyUrl("/servicev/getting_started/start", 0);

    public QuickCreateVirtAction() {
        super("Virtual API", "/serviceV_icon.png");
    }


    @Override
    protected void sendAnalytics() {
        // This is the only analytics call in this action; makeWizardPanels tracks no separate
        // action for each option.
        Analytics.trackAction(AnalyticsManager.Category.SERVICEV, ReadyApiActions.START_QUICK_NEW_VIRT_WIZARD);
    }

    @Override
    protected QuickStartDialog getQuickStartDialog() {
        // The dialog lists the options in this order, not in field order. Only the
        // recorded-traffic option passes the extra "Select" text and true flag; the other two use
        // the two-argument form.
        final List<QuickStartOption> options = Arrays.asList(new QuickStartOption(DEFINITION_OPTION, "WSDL, WADL, Swagger, other"),
                new QuickStartOption(RECORDED_TRAFFIC_OPTION, "HTTP traffic to/from live API", "Select", true),
                new QuickStartOption(REST_RESOURCES_OPTION, "Enter REST resources manually"));
        return new QuickStartDialog("New Virtual API", options, "Learn more about creating Virts", helpUrl,
                LicenseManagerServiceFactory.getInstance().getLicenseManagerServiceForModule(LicensedModule.ServiceV), "Create a virtual API from:");
    }

    @Override
    public WizardDialog getWizardDialog(String selectedOption) {
        // REST Resources gives "Configure REST Resources"; the other options give, for example,
        // "Recorded Traffic Setup".
        String titlePostFix = selectedOption.equals(REST_RESOURCES_OPTION) ? "Configure REST Resources" : selectedOption + " Setup";
        // Each side is scaled separately, 700 by 500 before scaling.
        return new WizardDialog("New Virtual API", titlePostFix, new Dimension(ScreenHelper.getScaledValue(700), ScreenHelper.getScaledValue(500)), makeWizardPanels(selectedOption),
                "Learn more about creating Virts", helpUrl);
    }

    private List<WizardStepPanel> makeWizardPanels(String selectedOption) {
        // A string switch compares with equals, so case and spacing must match the constants
        // exactly.
        switch (selectedOption) {
            case DEFINITION_OPTION:
                // GenerateVirtPanel gets true only on the recorded-traffic path.
                return Arrays.asList(new ImportDefinitionPanel(), new GenerateVirtPanel(false));
            case RECORDED_TRAFFIC_OPTION:
                return Arrays.asList(new SelectRoutingUrlPanel(), new GenerateVirtPanel(true));
            case REST_RESOURCES_OPTION:
                return Arrays.asList(new EnterRestResourcesPanel(), new GenerateVirtPanel(false));
            // Any other text is thrown as an Error, and a null selectedOption throws
            // NullPointerException at the switch.
            default:
                throw new Error("Unknown option: " + selectedOption);
        }
    }
}
