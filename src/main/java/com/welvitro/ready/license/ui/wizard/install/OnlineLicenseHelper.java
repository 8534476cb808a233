/*
 * Builds and runs the online-licensing area of the install-license wizard. It is a card-layout
 * panel with four cards (login, offline-license notice, per-product status list and local-server
 * notice), and the card shown follows the license state manager. buildOnlineLicensePanel must run
 * first, because it creates the card layout, the cards and the status-panel map that
 * updateOnlineLicenseStatusPanels reads. Every button handler ends by calling that update, so the
 * card tracks each action. The update also records whether any product reports AVAILABLE, and
 * lockAvailableLicenses uses that flag to decide whether to lock licenses and send notifications.
 */
package com.welvitro.ready.license.ui.wizard.install;

import com.eviware.soapui.actions.SoapUIPreferencesAction;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.icons.ImagePath;
import com.eviware.soapui.support.preferences.LicenseUserPreferences;
import com.eviware.x.dialogs.XDialogs;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.license.LicenseStateManager;
import com.welvitro.ready.license.LicenseUserInterface;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.slm.LicenseManagerService;
import com.welvitro.ready.license.slm.Notifier;
import com.welvitro.ready.license.slm.SlmProduct;
import com.welvitro.ready.license.slm.saas.SlmSaasOidcLicenseFlowParameters;
import com.welvitro.ready.license.slm.tokens.license.License;
import com.welvitro.ready.license.slm.tokens.license.LicenseStatusInformation;
import com.welvitro.ready.license.slm.tokens.user.UserProfile;
import com.welvitro.ready.license.state.LogoutRequestEvent;
import com.welvitro.ready.license.ui.wizard.sdk.WizardController;
import com.welvitro.ready.ui.components.designkit.buttons.SBButton;
import com.welvitro.ready.ui.components.designkit.buttons.SBButtonBuilder;
import com.welvitro.ready.ui.components.designkit.labels.LabelSize;
import com.welvitro.ready.ui.components.designkit.labels.SBLabel;
import com.welvitro.ready.ui.components.designkit.labels.SBLabelFactory;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.ui.swing.BuilderBasedPanel;
import com.welvitro.ready.ui.swing.JPanelBuilder;

import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.MatteBorder;

import net.miginfocom.swing.MigLayout;

public class OnlineLicenseHelper {
    /**
     * Card name of the status list, package-visible unlike the other card names; each name is the
     * key passed both when adding a card and to CardLayout.show, so the two must match.
     */
    static final String LICENSE_STATUS_PANEL_ID = "LICENSE_STATUS_PANEL";
    private static final String LOGIN_PANEL_ID = "LOGIN_PANEL";
    private static final String ON_PREM_LOGGED_IN_PANEL_ID = "ON_PREM_LOGGED_IN_PANEL";
    private static final String OFFLINE_LICENSE_PRESENT_PANEL_ID = "OFFLINE_LICENSE_PRESENT_PANEL_ID";
    private static final JPanelBuilder PANEL_BUILDER = new JPanelBuilder();
    private static final ImagePath GEAR_ICON = ImagePath.themed("/preferences_sienna.svg");
    private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("E, MMM d yyyy", Locale.US);
    /**
     * Both status formats are HTML so the br tags break lines inside the Swing label; this one
     * takes three arguments in order: formatted expiry date, license number and maximum VU count.
     */
    private static String ONLINE_PANEL_STATUS_LICENSE_AVAILABLE_EXPIRE_AT_S_WITH_VU = "<html>License available, will expire at %s.<br>License Number: %s<br> Max VUs available for this license: %s ";
    private static String ONLINE_PANEL_STATUS_LICENSE_AVAILABLE_EXPIRE_AT_S = "<html>License available, will expire at %s.<br>License Number: %s";
    private final InstallLicenseWizardData wizardData;
    private final WizardController wizardController;
    private CardLayout onlinePanelCardLayout;
    private JPanel onlinePanel;
    /**
     * Keyed by each module's SLM product id so entries can be matched against the keys of
     * getLicenseStatuses(); a later module with the same id replaces the earlier map entry, though
     * both panels stay on screen.
     */
    private Map<Integer, LicenseStatusPanel> licenseStatusPanels;
    private SBLabel welcomeUserLabel;
    /**
     * Recomputed by every status update and false until the first one; read by hasOnlineLicense
     * and lockAvailableLicenses.
     */
    private boolean hasOnlineLicense;
    /**
     * Caller-supplied callback, run after a local license is released or a local-server logout is
     * confirmed.
     */
    private Runnable onLogoutAction;

    public OnlineLicenseHelper(InstallLicenseWizardData wizardData, Runnable onLogoutAction) {
        this.wizardData = wizardData;
        this.wizardController = wizardData.getWizardController();
        this.onLogoutAction = onLogoutAction;
    }

    public void buildOnlineLicensePanel(JPanel rootPanel) {
        this.onlinePanelCardLayout = new CardLayout();
        // The outer card panel is added to rootPanel under the ONLINE license-source name, so the
        // caller can select this whole area by that key.
        this.onlinePanel = (JPanel) ((JPanelBuilder) ((JPanelBuilder) PANEL_BUILDER.withLayout(this.onlinePanelCardLayout)).withBorder(new MatteBorder(1, 1, 1, 1, GlobalStyles.defaultBorderColor()))).addTo(rootPanel, LicenseSource.ONLINE.name());
        JPanel loginPanel = (JPanel) PANEL_BUILDER.withLayout(new MigLayout("wrap", "8[]8:push[]8", "8[]8[]8")).addTo(this.onlinePanel, LOGIN_PANEL_ID);
        loginPanel.add(SBLabelFactory.createBoldLabel("You have to log in with your SmartBear ID or Swagger credentials").labelSize(LabelSize.LARGE).build());
        JButton proxyButton = SBButtonBuilder.createIconButton(GEAR_ICON, "Configure Proxy").build();
        // Opens the preferences dialog directly on its proxy settings page.
        proxyButton.addActionListener(e -> {
            SoapUIPreferencesAction preferencesAction = SoapUIPreferencesAction.getInstance();
            preferencesAction.show(SoapUIPreferencesAction.PROXY_SETTINGS);
        });
        loginPanel.add(proxyButton);
        JButton loginButton = SBButtonBuilder.createSecondaryButton().setText("Log In...").build();
        loginButton.addActionListener(e -> {
            // ONLINE is stored as the license source before logging in; the update that follows
            // reads this value and so shows the status list rather than the local-server card.
            this.wizardData.userPreferences.setLicenseSource(LicenseSource.ONLINE.name());
            this.wizardData.licenseFacade.login(LicenseUserInterface.UI, LicenseSource.ONLINE, new SlmSaasOidcLicenseFlowParameters());
            updateOnlineLicenseStatusPanels();
        });
        loginPanel.add(loginButton, "right");
        JPanel offlineLicensePresentPanel = (JPanel) PANEL_BUILDER.withLayout(new MigLayout("wrap", "8[grow, push]8", "8[]18[]18")).addTo(this.onlinePanel, OFFLINE_LICENSE_PRESENT_PANEL_ID);
        offlineLicensePresentPanel.add(SBLabelFactory.createBoldLabel("Your current license is an offline.").labelSize(LabelSize.LARGE).build());
        offlineLicensePresentPanel.add(SBLabelFactory.createBoldLabel("To change license type,  please release local license and choose the preferred licensing option.").labelSize(LabelSize.LARGE).build());
        SBButton releaseLicenseButton = SBButtonBuilder.createSecondaryButton().setText("Release local license").build();
        releaseLicenseButton.addActionListener(e -> {
            // Releases the license of every licensed module, then refreshes; with no license left
            // and no user, the update falls through to the login card. Finish is then enabled and
            // the callback runs.
            this.wizardData.licensedModules.forEach(module -> {
                this.wizardData.licenseFacade.getLicenseStateManager().releaseLicense(module);
            });
            updateOnlineLicenseStatusPanels();
            this.wizardController.setFinishEnabled(true);
            this.onLogoutAction.run();
        });
        offlineLicensePresentPanel.add(releaseLicenseButton, "center");
        JPanel licensesPanel = (JPanel) PANEL_BUILDER.withLayout(new MigLayout("wrap", "8[grow, fill]8", "8[]8")).addTo(this.onlinePanel, LICENSE_STATUS_PANEL_ID);
        this.welcomeUserLabel = SBLabelFactory.createBoldLabel("").labelSize(LabelSize.LARGE).build();
        licensesPanel.add(this.welcomeUserLabel);
        this.welcomeUserLabel.setFocusable(true);
        // One status panel per licensed module, built with null status information, so each reads
        // "No license available" until an update supplies real statuses.
        this.licenseStatusPanels = new HashMap<>();
        for (LicensedModule licensedModule : this.wizardData.licensedModules) {
            LicenseStatusPanel licenseStatusPanel = new LicenseStatusPanel(licensedModule.getModernName(), null);
            this.licenseStatusPanels.put(Integer.valueOf(licensedModule.getSlmProductId()), licenseStatusPanel);
            licensesPanel.add(licenseStatusPanel);
        }
        JPanel loggedInSlmOnPremPanel = (JPanel) PANEL_BUILDER.withLayout(new MigLayout("wrap", "8[grow, push]8", "8[]18[]18")).addTo(this.onlinePanel, ON_PREM_LOGGED_IN_PANEL_ID);
        loggedInSlmOnPremPanel.add(SBLabelFactory.createBoldLabel("Your current license is from a local license server.").labelSize(LabelSize.LARGE).build());
        loggedInSlmOnPremPanel.add(SBLabelFactory.createBoldLabel("To change license type,  please log out from local server and choose the preferred licensing option.").labelSize(LabelSize.LARGE).build());
        JButton logoutButton = SBButtonBuilder.createSecondaryButton().setText("Logout from local server").build();
        logoutButton.addActionListener(e -> {
            XDialogs dialogs = UISupport.getDialogs();
            // Only a confirmed dialog posts the logout event and refreshes; cancelling leaves the
            // license state and the shown card untouched.
            boolean isConfirmed = dialogs.confirm("Your current license is from a local license server. Do you want to release this license? \nNote: your license will be released on the local license server and can then be used on another machine.", "Release the license");
            if (isConfirmed) {
                EventBus.getEventBus().post(new LogoutRequestEvent(this));
                updateOnlineLicenseStatusPanels();
                this.onLogoutAction.run();
            }
        });
        loggedInSlmOnPremPanel.add(logoutButton, "center");
        // FlowLayout alignment 2 is FlowLayout.RIGHT. This panel sits inside the status-list card,
        // so Refresh is only visible when that card is shown.
        JPanel refreshButtonPanel = (JPanel) PANEL_BUILDER.withLayout(new FlowLayout(2)).addTo(licensesPanel);
        JButton refreshButton = SBButtonBuilder.createSecondaryButton().setText("Refresh").build();
        refreshButton.addActionListener(e -> {
            // Forces a license acquisition attempt first, so the update that follows reads freshly
            // acquired statuses.
            this.wizardData.licenseFacade.getLicenseStateManager().atLeastOneLicenseAvailableForceAcquire();
            updateOnlineLicenseStatusPanels();
        });
        refreshButtonPanel.add(refreshButton);
        // Must come after all four cards and the status-panel map exist, because the update shows
        // a card by name and iterates the map.
        updateOnlineLicenseStatusPanels();
    }

    /**
     * A license counts as offline when no user is logged in for the module checked here, yet the
     * state manager still reports at least one available license.
     */
    private boolean hasOfflineLicense() {
        LicenseStateManager licenseStateManager = this.wizardData.licenseFacade.getLicenseStateManager();
        UserProfile userProfile = licenseStateManager.getCurrentUser(LicensedModule.SoapUIPro);
        return userProfile == null && licenseStateManager.atLeastOneLicenseAvailable();
    }

    /**
     * Picks the card in priority order: offline notice, then a logged-in view, then login. Because
     * hasOfflineLicense requires a null user, the first two branches never both apply, and the
     * last one means no user and no license.
     */
    void updateOnlineLicenseStatusPanels() {
        // Reset first, so a true value from an earlier update never survives into the offline or
        // logged-out case.
        this.hasOnlineLicense = false;
        LicenseStateManager licenseStateManager = this.wizardData.licenseFacade.getLicenseStateManager();
        UserProfile userProfile = licenseStateManager.getCurrentUser(LicensedModule.SoapUIPro);
        if (hasOfflineLicense()) {
            this.onlinePanelCardLayout.show(this.onlinePanel, OFFLINE_LICENSE_PRESENT_PANEL_ID);
        } else if (userProfile != null) {
            String licenseSource = this.wizardData.userPreferences.getLicenseSource();
            // valueOf needs the stored preference to be an exact constant name. A stored "SERVER"
            // shows the local-server card; "ONLINE" fills in the welcome text and shows the status
            // list.
            if (LicenseSource.SERVER == LicenseSource.valueOf(licenseSource)) {
                this.onlinePanelCardLayout.show(this.onlinePanel, ON_PREM_LOGGED_IN_PANEL_ID);
            } else {
                this.welcomeUserLabel.setText(String.format("Welcome, %s", userProfile.getDisplayName()));
                // The accessible name is set to the same text as the label, so screen readers
                // announce what is displayed.
                this.welcomeUserLabel.getAccessibleContext().setAccessibleName(String.format("Welcome, %s", userProfile.getDisplayName()));
                this.onlinePanelCardLayout.show(this.onlinePanel, LICENSE_STATUS_PANEL_ID);
            }
            // Statuses are pushed into the panels in both logged-in cases, so the flag can become
            // true even while the local-server card is showing.
            Map<Integer, LicenseStatusInformation> licenseStatuses = licenseStateManager.getLicenseStatuses();
            for (Map.Entry<Integer, LicenseStatusPanel> panelEntry : this.licenseStatusPanels.entrySet()) {
                LicenseStatusPanel statusPanel = panelEntry.getValue();
                Integer productId = panelEntry.getKey();
                // A product with no entry in the status map gets null, which the panel renders as
                // "No license available" and which leaves the flag unchanged.
                LicenseStatusInformation licenseStatus = licenseStatuses.getOrDefault(productId, null);
                statusPanel.updateStatus(licenseStatus);
                if (licenseStatus != null && licenseStatus.getStatus() == LicenseStatusInformation.LicenseStatus.AVAILABLE) {
                    this.hasOnlineLicense = true;
                }
            }
        } else {
            this.onlinePanelCardLayout.show(this.onlinePanel, LOGIN_PANEL_ID);
        }
        // Lets the wizard re-evaluate its buttons against the state just computed.
        this.wizardController.updateButtons();
    }

    public boolean hasOnlineLicense() {
        return this.hasOnlineLicense;
    }

    /**
     * Returns false without doing anything when the last update saw no AVAILABLE product;
     * otherwise it returns true once notifications have been sent.
     */
    public boolean lockAvailableLicenses() {
        if (!this.hasOnlineLicense) {
            return false;
        }
        Notifier notifier = new Notifier(new LicenseUserPreferences());
        // With no specific module chosen, every license manager is handled in turn, each notified
        // under its own licensed module.
        if (this.wizardData.licensedModule == null) {
            for (LicenseManagerService licenseManagerService : this.wizardData.licenseFacade.getLicenseStateManager().getLicenseManagers()) {
                // Prefers a license obtained without acquiring; getLicense is called only when
                // that yields null.
                License licenseToLock = licenseManagerService.getLicenseNoAcquire();
                if (licenseToLock == null) {
                    licenseToLock = licenseManagerService.getLicense();
                }
                notifier.notifyOfSlmLicenseAcquired(licenseToLock, licenseManagerService.getLicensedModule());
            }
            return true;
        }
        // For a single module, the first lookup passes false. If it yields null, the module's
        // disabled license is removed and the lookup is repeated with true before notifying.
        License licenseToLock = this.wizardData.licenseFacade.getLicenseStateManager().getLicense(this.wizardData.licensedModule, false);
        if (licenseToLock == null) {
            this.wizardData.licenseFacade.getLicenseStateManager().removeDisabledLicense(this.wizardData.licensedModule);
            licenseToLock = this.wizardData.licenseFacade.getLicenseStateManager().getLicense(this.wizardData.licensedModule, true);
        }
        notifier.notifyOfSlmLicenseAcquired(licenseToLock, this.wizardData.licensedModule);
        return true;
    }

    /**
     * A row showing a product title in large bold text above a status label that updateStatus
     * rewrites.
     */
    static class LicenseStatusPanel extends BuilderBasedPanel {
        private final String productTitle;
        private final LicenseStatusInformation licenseStatusInformation;
        private SBLabel licenseStatusLabel;

        LicenseStatusPanel(String productTitle, LicenseStatusInformation licenseStatusInformation) {
            this.productTitle = productTitle;
            this.licenseStatusInformation = licenseStatusInformation;
            // Both fields are assigned before doBuild, so build can read the title and the initial
            // status.
            doBuild();
        }

        @Override
        protected void build() {
            setLayout(new MigLayout("wrap", "0[grow, fill]0", "16[]8[]0"));
            add(SBLabelFactory.createBoldLabel(this.productTitle).labelSize(LabelSize.LARGE).build());
            this.licenseStatusLabel = SBLabelFactory.createDefaultLabelNoUppercase("").build();
            add(this.licenseStatusLabel);
            this.licenseStatusLabel.setFocusable(true);
            // The initial status goes through the same updateStatus path used by later refreshes.
            updateStatus(this.licenseStatusInformation);
        }

        /**
         * Every branch writes the same string to the label text and its accessible name. A null
         * argument and any status other than AVAILABLE or EXPIRED both produce "No license
         * available".
         */
        public void updateStatus(LicenseStatusInformation licenseStatusInformation) {
            if (licenseStatusInformation == null) {
                this.licenseStatusLabel.setText("No license available");
                this.licenseStatusLabel.getAccessibleContext().setAccessibleName("No license available");
                return;
            }
            switch (licenseStatusInformation.getStatus()) {
                case AVAILABLE:
                    // Trial is tested before the product check, so a trial of the VU-counting
                    // product shows the trial text without license number or VU count.
                    if (licenseStatusInformation.isTrial()) {
                        // DATE_TIME_FORMATTER renders the abbreviated weekday, abbreviated month,
                        // day of month and four-digit year using US locale names.
                        this.licenseStatusLabel.setText(String.format("Trial license available, will expire at %s", OnlineLicenseHelper.DATE_TIME_FORMATTER.format(licenseStatusInformation.getExpirationDate())));
                        this.licenseStatusLabel.getAccessibleContext().setAccessibleName(String.format("Trial license available, will expire at %s", OnlineLicenseHelper.DATE_TIME_FORMATTER.format(licenseStatusInformation.getExpirationDate())));
                        break;
                    } else if (licenseStatusInformation.getProduct().equals(SlmProduct.LoadUI)) {
                        // Only the product compared here gets the VU variant; the max VU int is
                        // boxed to fill the third format placeholder.
                        this.licenseStatusLabel.setText(String.format(OnlineLicenseHelper.ONLINE_PANEL_STATUS_LICENSE_AVAILABLE_EXPIRE_AT_S_WITH_VU, OnlineLicenseHelper.DATE_TIME_FORMATTER.format(licenseStatusInformation.getExpirationDate()), licenseStatusInformation.getLicenseNumber(), Integer.valueOf(licenseStatusInformation.getMaxVUs())));
                        this.licenseStatusLabel.getAccessibleContext().setAccessibleName(String.format(OnlineLicenseHelper.ONLINE_PANEL_STATUS_LICENSE_AVAILABLE_EXPIRE_AT_S_WITH_VU, OnlineLicenseHelper.DATE_TIME_FORMATTER.format(licenseStatusInformation.getExpirationDate()), licenseStatusInformation.getLicenseNumber(), Integer.valueOf(licenseStatusInformation.getMaxVUs())));
                        break;
                    } else {
                        this.licenseStatusLabel.setText(String.format(OnlineLicenseHelper.ONLINE_PANEL_STATUS_LICENSE_AVAILABLE_EXPIRE_AT_S, OnlineLicenseHelper.DATE_TIME_FORMATTER.format(licenseStatusInformation.getExpirationDate()), licenseStatusInformation.getLicenseNumber()));
                        this.licenseStatusLabel.getAccessibleContext().setAccessibleName(String.format(OnlineLicenseHelper.ONLINE_PANEL_STATUS_LICENSE_AVAILABLE_EXPIRE_AT_S, OnlineLicenseHelper.DATE_TIME_FORMATTER.format(licenseStatusInformation.getExpirationDate()), licenseStatusInformation.getLicenseNumber()));
                        break;
                    }
                case EXPIRED:
                    // Expired licenses show only their expiry date, without a license number.
                    this.licenseStatusLabel.setText(String.format("License expired at %s", OnlineLicenseHelper.DATE_TIME_FORMATTER.format(licenseStatusInformation.getExpirationDate())));
                    this.licenseStatusLabel.getAccessibleContext().setAccessibleName(String.format("License expired at %s", OnlineLicenseHelper.DATE_TIME_FORMATTER.format(licenseStatusInformation.getExpirationDate())));
                    break;
                default:
                    this.licenseStatusLabel.setText("No license available");
                    this.licenseStatusLabel.getAccessibleContext().setAccessibleName("No license available");
                    break;
            }
        }
    }
}
