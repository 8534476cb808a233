/*
 * Builds the license tab shown when the module has no license of its own, and picks one of three
 * layouts once, at construction. If a self-service trial link or a bootstrap download key is
 * present, only an offline trial panel is shown. Otherwise the view shows either a base-license
 * overview with a trial or buy link (when the factory reports a valid license) or a "no valid
 * license" call-to-action panel, and both of these layouts add an "Install license..." button. The
 * view registers on the event bus in its constructor and unregisters in release(); its handlers
 * ask the callback holder to show the current license whenever a license message names this view's
 * module.
 */
package com.welvitro.ready.license.ui.views;

import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.ui.BaseCallToActionPanel;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.license.LicenseBootstrap;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.action.BuyLicenseAction;
import com.welvitro.ready.license.action.StartTrialAction;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.events.LicenseLostMessage;
import com.welvitro.ready.license.events.LicenseMessage;
import com.welvitro.ready.license.events.LicenseTrialLinkFormedMessage;
import com.welvitro.ready.license.events.LicenseUpdatedMessage;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.ui.LicenseManagerMessages;
import com.welvitro.ready.license.ui.LicenseManagerView;
import com.welvitro.ready.license.ui.callback.LicenseManagerViewHandler;
import com.welvitro.ready.license.util.LicenseUtil;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.ui.style.links.ActivateTrialLink;
import com.welvitro.ready.ui.style.links.BuyLicenseLink;
import com.welvitro.ready.ui.style.links.ColoredFlatButton;
import com.welvitro.ready.ui.swing.JButtonBuilder;
import com.welvitro.ready.ui.swing.JLabelBuilder;
import com.welvitro.ready.ui.swing.JPanelBuilder;
import com.welvitro.ready.ui.swing.style.JPanelStyle;

import java.net.URL;
import java.util.Collections;

import javax.annotation.Nullable;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import net.engio.mbassy.listener.Handler;
import net.miginfocom.swing.MigLayout;

/**
 * View that shows links to buy or activate license or activate trial if trial is available.
 */
public class NoLicenseView extends JPanel implements Releasable {
    /**
     * Navigation callbacks used for buying, installing a license and switching to the
     * current-license view.
     */
    private LicenseManagerViewHandler callbackHolder;
    private LicenseManagerService licenseManager;
    /**
     * Factory singleton, consulted only by build() through hasValidLicense().
     */
    private LicenseManagerServiceFactory licenseService;
    /**
     * Captured once in the constructor; used to filter incoming license messages and as the sole
     * module in every trial parameter set.
     */
    private LicensedModule licensedModule;
    private StartTrialAction startTrialAction;
    private BuyLicenseAction buyLicenseAction;

    /**
     * One builder of each kind is reused for every component this view creates.
     */
    private JPanelBuilder panelBuilder = new JPanelBuilder();
    private JLabelBuilder labelBuilder = new JLabelBuilder();
    private JButtonBuilder buttonBuilder = new JButtonBuilder();

    public NoLicenseView(StartTrialAction startTrialAction,
                         LicenseManagerService licenseManager,
                         LicenseManagerViewHandler callbackHolder) {
        this.startTrialAction = startTrialAction;
        this.buyLicenseAction = new BuyLicenseAction();
        this.licenseManager = licenseManager;
        this.licenseService = LicenseManagerServiceFactory.getInstance();
        this.callbackHolder = callbackHolder;

        // Must be set before build(), because the build steps and the trial-parameter helpers
        // dereference licensedModule.
        this.licensedModule = licenseManager.getLicensedModule();
        // Handler methods start receiving messages from here on; release() is the matching
        // unregister call.
        EventBus.getEventBus().register(this);

        setLayout(new LicenseStyles.PanelWithFooterStyle().layout);
        setBackground(GlobalStyles.defaultPanelBackgroundColor());

        // Runs last, so that the layout, background and all fields are in place before any child
        // panel is added.
        build();
    }

    /**
     * Plain trial activation, used by the activate-trial links, carries neither a portal link nor
     * a download key.
     */
    private StartTrialAction.Parameters makeTrialActionParameters() {
        return makeTrialActionParameters(null, null);
    }

    private StartTrialAction.Parameters makeTrialActionParameters(URL licenseSelfServicePortalTrialLink) {
        return makeTrialActionParameters(licenseSelfServicePortalTrialLink, null);
    }

    /**
     * All overloads end here, and the module is always wrapped in a one-element list.
     */
    private StartTrialAction.Parameters makeTrialActionParameters(URL licenseSelfServicePortalTrialLink, String bootstrapDownloadKey) {
        return new StartTrialAction.Parameters(Collections.singletonList(licensedModule),
                licenseSelfServicePortalTrialLink,
                bootstrapDownloadKey);
    }

    private void updateLicenseInformation(LicenseMessage licenseMessage) {
        // Messages for other modules are ignored; a match only asks the callback holder to show
        // the current license and does not rebuild this view.
        if (LicenseUtil.nameMatchesModule(licenseMessage.getLicensedModuleName(), licensedModule)) {
            callbackHolder.showCurrentLicense();
        }
    }

    private void build() {
        // The portal link and the bootstrap download key decide whether the offline trial layout
        // replaces everything else.
        URL licenseSelfServicePortalTrialLink = licenseManager.getTrialLink();
        String bootstrapDownloadKey = LicenseBootstrap.getDownloadKey();

        // Either a non-null link or a non-blank key is enough, and this branch adds no "Install
        // license..." button.
        if (licenseSelfServicePortalTrialLink != null || StringUtils.hasContent(bootstrapDownloadKey)) {
            buildTrialOfflinePanel(this, licenseSelfServicePortalTrialLink, bootstrapDownloadKey);
        } else {
            // The factory's answer selects between the base-license overview followed by a trial
            // or buy link, and the no-valid-license call-to-action panel.
            if (licenseService.hasValidLicense()) {
                buildBaseLicenseOverviewPanel(this);
                buildBuyOrGetTrialPanel(this);
            } else {
                buildNoValidLicensesPanel(this);
            }
            // Added after either branch, so both non-trial layouts end with the install button.
            buildButtonsPanel(this);
        }
    }

    private void buildTrialOfflinePanel(JComponent tabPanel, @Nullable URL licenseSelfServicePortalTrialLink, String downloadKey) {
        LicenseTrialOfflinePanel trialOfflinePanel = null;
        // The portal link wins when both are present; the key path derives a download URL from the
        // key through LicenseUtil and also passes the key itself on.
        if (licenseSelfServicePortalTrialLink != null) {
            trialOfflinePanel = new LicenseTrialOfflinePanel(
                    startTrialAction,
                    makeTrialActionParameters(licenseSelfServicePortalTrialLink),
                    callbackHolder);
        } else if (StringUtils.hasContent(downloadKey)) {
            trialOfflinePanel = new LicenseTrialOfflinePanel(
                    startTrialAction,
                    makeTrialActionParameters(LicenseUtil.getURLToDownloadTrial(downloadKey), downloadKey),
                    callbackHolder);
        }
        // Stays null only if neither input is usable, which build() already excludes; in that case
        // nothing is added.
        if (trialOfflinePanel != null) {
            panelBuilder.withLayout(GlobalStyles.growFillLayout())
                    .addTo(tabPanel)
                    .add(trialOfflinePanel);
        }
    }

    private void buildNoValidLicensesPanel(JComponent tabPanel) {
        String moduleName = licensedModule.getModernName();
        // The title names the module by its modern name.
        EmptyLicensePanel panel = new EmptyLicensePanel(String.format("No valid %s license found", moduleName));
        // Buying goes through the callback holder here, not through buyLicenseAction.
        panel.addAction(new ColoredFlatButton("BUY PRO", () -> {
            callbackHolder.onBuyLicense();
        }, GlobalStyles.buttonBackgroundColor()));
        // The trial link is offered only when LicenseUtil reports that trial activation is
        // available for this module.
        if (LicenseUtil.isTrialActivationAvailable(licensedModule)) {
            panel.addAction(new ActivateTrialLink(
                    startTrialAction,
                    ApplicationEnvironment.getWorkspace(),
                    makeTrialActionParameters()));
        }

        panelBuilder.withLayout(GlobalStyles.growFillLayout())
                .addTo(tabPanel)
                .add(panel);
    }

    private void buildButtonsPanel(JComponent tabPanel) {
        // The builder returns the new panel, so the button below can be added into it.
        JPanel buttonsPanel = panelBuilder.withPanelStyle(new LicenseStyles.LeftButtonsPanelStyle())
                .addTo(tabPanel);
        buttonBuilder.withText("Install license...")
                .withActionListener(event -> callbackHolder.showAddNewLicense())
                .withToolTipText("Install the license to start using the product.")
                .addTo(buttonsPanel);
    }

    private void buildBuyOrGetTrialPanel(JComponent tabPanel) {
        // Exactly one of the two links is shown: the trial link when activation is available,
        // otherwise the buy link.
        if (LicenseUtil.isTrialActivationAvailable(licensedModule)) {
            buildStartTrialPanel(tabPanel);
        } else {
            buildBuyPanel(tabPanel);
        }
    }

    private void buildBuyPanel(JComponent tabPanel) {
        // Buy link built from the action created in the constructor for this module.
        panelBuilder
                .withPanelStyle(new LinkButtonPanelStyle())
                .addTo(tabPanel)
                .add(new BuyLicenseLink(buyLicenseAction, null, licensedModule));
    }

    private void buildStartTrialPanel(JComponent tabPanel) {
        JPanel startTrialActionPanel = panelBuilder
                .withPanelStyle(new LinkButtonPanelStyle())
                .addTo(tabPanel);

        // The link starts a plain trial with no portal link and no key, in the current workspace.
        startTrialActionPanel.add(new ActivateTrialLink(
                startTrialAction,
                ApplicationEnvironment.getWorkspace(),
                makeTrialActionParameters()));

        // Centred subtext placed under the trial link in the same single-column panel.
        labelBuilder.withText("Activation takes a few seconds. No download needed.")
                .withForeground(GlobalStyles.getSubtleInformationColor())
                .withFont(GlobalStyles.subtextFont())
                .withHorizontalTextPosition(SwingConstants.CENTER)
                .addTo(startTrialActionPanel);
    }

    /**
     * Rows are written as consecutive label and value cells, so the order of the addTo calls sets
     * the row layout.
     */
    private void buildBaseLicenseOverviewPanel(JComponent tabPanel) {
        JPanel propertiesPanel = panelBuilder.withPanelStyle(new LicenseStyles.LicensePropertiesPanelStyle())
                .addTo(tabPanel);

        // The description uses licensedModule's name, while the title below uses the origin
        // module's name; the two can differ.
        String moduleName = licensedModule.getModernName();

        // line 1: product name
        labelBuilder.withText(licenseManager.getOriginLicensedModule().getModernName())
                .withFont(GlobalStyles.titleFont())
                .withBorder(new EmptyBorder(8, 8, 8, 8))
                .addTo(propertiesPanel, "dock north");

        // line 2: license status
        labelBuilder.withText("Status:")
                .addTo(propertiesPanel);
        // The status is fixed text: this layout is only built when the factory reports a valid
        // license.
        labelBuilder.withText("Active")
                .addTo(propertiesPanel);

        // line 3: license type
        labelBuilder.withText("License Type:")
                .addTo(propertiesPanel);
        // The text is placed to the left of the disabled pro icon.
        labelBuilder.withText("Base")
                .withIcon(LicenseManagerView.DISABLED_PRO_ICON)
                .withHorizontalTextPosition(SwingConstants.LEFT)
                .addTo(propertiesPanel);

        // line 4: empty cell
        labelBuilder.withText("")
                .addTo(propertiesPanel);

        // line 4: description
        String displayLicense = String.format(LicenseManagerMessages.BASE_S_MODULE_LICENSE_ACTIVATED_LABEL, moduleName);
        // The "top" constraint aligns the description to the top of its cell.
        labelBuilder.withText(displayLicense).addTo(propertiesPanel, "top");

        String relatedLicenseMessage = licenseManager.getRelatedLicenseMessage();

        // This row is added only for a non-blank message, and an empty cell first keeps the
        // message in the value column.
        if (StringUtils.hasContent(relatedLicenseMessage)) {
            // line 5: empty line
            labelBuilder.withText("").addTo(propertiesPanel);
            // line 5: related license message
            labelBuilder.withText(relatedLicenseMessage).addTo(propertiesPanel);
        }
    }

    @Override
    public void release() {
        // Stops all three handlers from receiving further bus messages.
        EventBus.getEventBus().unregister(this);
    }

    /**
     * All three handlers share the same module check in updateLicenseInformation.
     */
    @Handler
    public void handleLicenseLost(LicenseLostMessage licenseLostMessage) {
        updateLicenseInformation(licenseLostMessage);
    }

    @Handler
    public void handleLicenseUpdate(LicenseUpdatedMessage licenseUpdatedMessage) {
        updateLicenseInformation(licenseUpdatedMessage);
    }

    @Handler
    public void handleLicenseTrialLinkFormed(LicenseTrialLinkFormedMessage newMessage) {
        updateLicenseInformation(newMessage);
    }

    // /////////////////////////////////// helper classes //////////////////////////////////

    /**
     * Panel showing a message with a column of actions below it.
     */
    private static class EmptyLicensePanel extends BaseCallToActionPanel {
        /**
         * Nested panel, so that the actions stack in their own centred column below the message.
         */
        private JPanel actionsPanel;

        EmptyLicensePanel(String title) {
            // A single centred column with no insets, and three rows: a growing bottom-aligned
            // row, a fixed row and a growing top-aligned row, separated by 16-pixel gaps.
            super(new MigLayout("wrap", "0[grow, center]0", "0[grow, bottom]16[]16[grow, top]0"));
            setBorder(BorderFactory.createEmptyBorder());

            // One action per row, centred, with 8-pixel gaps between rows.
            actionsPanel = new JPanel(new MigLayout("wrap", "center", "0[]8[]8[]0"));

            addMessage(title);
            add(actionsPanel);
        }

        /**
         * Actions go into the nested panel, never directly onto this call-to-action panel.
         */
        void addAction(JComponent actionComponent) {
            actionsPanel.add(actionComponent);
        }
    }

    /**
     * Style for the panel holding the buy or trial link.
     */
    static class LinkButtonPanelStyle extends JPanelStyle {
        LinkButtonPanelStyle() {
            // A single growing, centred column with zero insets, so the link sits in the middle of
            // the full width.
            layout = new MigLayout("wrap", "0[grow, center]0", "0[]0");
            border = createTopLineBorder(8, 0, 8, 0);
        }
    }
}
