/*
 * A wizard step that lets the user pick where the product license comes from: an online account,
 * an offline license file, an on-premise floating license server, or, in one install mode, no
 * license. Each source has its own card in a CardLayout, and the radio buttons switch between
 * these cards. Selecting a source, logging out or activating offline recomputes the
 * hasOfflineLicense and properLicenseSourceForFinish flags. The wizard controller reads these
 * flags through the isNext/isFinish queries. commit stores the chosen source in user preferences,
 * then either locks online licenses or logs in to the floating server and checks licenses out,
 * under a progress dialog. When the licenseServerUnattended system property is set, the server
 * source and its URL are forced from system properties.
 */
package com.welvitro.ready.license.ui.wizard.install;

import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.components.ProgressDialogWithResult;
import com.eviware.soapui.support.preferences.LicenseUserPreferences;
import com.eviware.x.dialogs.Worker;
import com.eviware.x.dialogs.XProgressMonitor;
import com.welvitro.analytics.api.ProductInfo;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.license.LicenseFacade;
import com.welvitro.ready.license.LicenseStateManager;
import com.welvitro.ready.license.LicenseUserInterface;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.analytics.ReadyApiLicenseAnalytics;
import com.welvitro.ready.license.analytics.ReadyApiProductInfo;
import com.welvitro.ready.license.slm.BaseService;
import com.welvitro.ready.license.slm.LicenseManagerService;
import com.welvitro.ready.license.slm.ModuleLicenseInfo;
import com.welvitro.ready.license.slm.Notifier;
import com.welvitro.ready.license.slm.onprem.SlmOnPremOidcLicenseFlowParameters;
import com.welvitro.ready.license.slm.onprem.SlmOnPremServerDetector;
import com.welvitro.ready.license.slm.saas.SlmSaasOidcLicenseFlowParameters;
import com.welvitro.ready.license.slm.tokens.license.License;
import com.welvitro.ready.license.slm.tokens.license.LicenseStatusInformation;
import com.welvitro.ready.license.slm.tokens.user.UserProfile;
import com.welvitro.ready.license.state.LogoutRequestEvent;
import com.welvitro.ready.license.ui.swing.CustomRadioButtonBuilder;
import com.welvitro.ready.ui.components.designkit.buttons.SBButton;
import com.welvitro.ready.ui.components.designkit.buttons.SBButtonBuilder;
import com.welvitro.ready.ui.components.designkit.labels.LabelSize;
import com.welvitro.ready.ui.components.designkit.labels.SBLabel;
import com.welvitro.ready.ui.components.designkit.labels.SBLabelFactory;
import com.welvitro.ready.ui.components.designkit.labels.SBMultilineLabel;
import com.welvitro.ready.ui.components.designkit.labels.SBMultilineLabelFactory;
import com.welvitro.ready.ui.components.designkit.radiobuttons.SBRadioButtonBuilder;
import com.welvitro.ready.ui.components.designkit.textfield.SBTextField;
import com.welvitro.ready.ui.components.designkit.textfield.SBTextFieldFactory;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.ui.swing.JPanelBuilder;
import com.welvitro.ready.ui.swing.style.JPanelStyle;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Builds its UI when constructed and keeps its selection in the shared wizardData, so later steps
 * and the controller see the chosen licenseSource and server URL.
 */
public class LocateLicenseStep extends InstallLicenseBaseStep {
    private static final Logger logger = LogManager.getLogger(LocateLicenseStep.class);

    public static final String STEP_ID = "LOCATE_LICENSE_STEP_ID";
    public static final String OFFLINE_INSTALL = "OFFLINE_INSTALL";
    public static final String OFFLINE_LOGOUT = "OFFLINE_LOGOUT";
    public static final String SERVER_LOGIN = "SERVER_LOGIN";
    public static final String SERVER_LOGOUT = "SERVER_LOGOUT";

    protected static final SBRadioButtonBuilder CUSTOM_RADIO_BUTTON_BUILDER = new CustomRadioButtonBuilder();
    private static final int CHECKOUT_PANEL_WIDTH = 500;
    private static final int CHECKOUT_PANEL_HEIGHT = 250;
    /**
     * Passes System::getProperty as the detector's property lookup; commit uses the detector to
     * accept a server URL only when it answers as an SLM server.
     */
    private final SlmOnPremServerDetector serverDetector = new SlmOnPremServerDetector(new BaseService(), System::getProperty);
    /**
     * Snapshot of the stored source, taken once at construction; every "different source" check
     * compares against this value, not the live wizardData.licenseSource, and
     * LicenseSource.valueOf needs it to name a constant or it throws.
     */
    private final String licenseSource = wizardData.userPreferences.getLicenseSource();
    private final LicenseFacade licenseFacade;
    private CardLayout extraPanelCardLayout;
    private JPanel extraPanel;
    private OnlineLicenseHelper onlineLicenseHelper;
    private SBTextField floatingServerUrlTextField;
    /**
     * Status panels of the floating-server card, keyed by SLM product id; filled by
     * buildSlmOnPremLicenseStatus and refreshed by updateSlmOnPremLicenseStatus and the server
     * logout button.
     */
    private HashMap<Integer, OnlineLicenseHelper.LicenseStatusPanel> slmOnPremLicenseStatus = new HashMap<>();
    private SBLabel welcomeOnPremUser;
    private JPanel loggedInPanel;
    /**
     * Becomes true once any offline status update reports AVAILABLE and is not reset anywhere
     * here; it makes Finish visible for the FILE source.
     */
    private boolean hasOfflineLicense = false;
    /**
     * False while a user is logged in or a license is present through a source other than the
     * selected one; isFinishEnabled then refuses Finish.
     */
    private boolean properLicenseSourceForFinish = true;
    private CardLayout offlinePanelCardLayout;
    private CardLayout floatingLicenseServerCardLayout;
    private JPanel offlinePanel;
    private JPanel serverPanel;

    public LocateLicenseStep(InstallLicenseWizardData wizardData) {
        super(STEP_ID, getStepCaption(wizardData), "Locate License", wizardData);
        // Assigned before doBuild so that the build methods, which call licenseFacade, find it
        // set.
        this.licenseFacade = wizardData.licenseFacade;
        doBuild();
    }

    /**
     * With exactly one licensed module the caption uses its modern name, for example a module
     * named M gives "Activate M License"; with zero or several modules the product name is used
     * instead.
     */
    private static String getStepCaption(InstallLicenseWizardData wizardData) {
        if (wizardData.licensedModules.size() == 1) {
            return String.format("Activate %s License", wizardData.licensedModules.get(0).getModernName());
        } else {
            ProductInfo productInfo = ReadyApiProductInfo.getInstance();
            return String.format("Activate %s License", productInfo.getName());
        }
    }

    /**
     * Card names are LicenseSource names (FILE, SERVER, NO_LICENSE, plus whatever the online
     * helper registers); CardLayout.show does nothing when no card has the given name.
     */
    private void showExtraPanel(String constraint) {
        extraPanelCardLayout.show(extraPanel, constraint);
    }

    /**
     * Builds the SERVER card: an optional overwrite warning, then an inner CardLayout holding a
     * URL-entry card and a logout card, with a hidden greeting and status area for a logged-in
     * user.
     */
    private void buildFloatingLicenseServerPanel() {
        final JPanel floatingPanel = (JPanel) panelBuilder.withLayout(GlobalStyles.growFillLayout())
                .addTo(extraPanel, LicenseSource.SERVER.name());
        // The warning appears only for a single module whose current license is valid, fixed and
        // not a trial, because checking out a floating license replaces it.
        if (wizardData.licensedModules.size() == 1) {
            final LicensedModule licensedModule = wizardData.licensedModules.get(0);
            final LicenseManagerService licenseManager = licenseFacade.getLicenseStateManager().getForModule(licensedModule);
            final ModuleLicenseInfo licenseInfo = licenseManager.getLicenseInfo();
            if (licenseManager.isLicenseValid() && licenseInfo != null && licenseInfo.isFixed() && !licenseInfo.isTrial()) {
                final JPanel notificationPanel = panelBuilder.withPanelStyle(new NotificationPanelStyle())
                        .addTo(floatingPanel);
                notificationPanel.add(SBLabelFactory.createDefaultLabelNoUppercase("A valid fixed license already exists. It will be overwritten and lost if the floating license is checked out.").build());
                notificationPanel.add(SBLabelFactory.createDefaultLabelNoUppercase("Please uninstall and back up the fixed license first if you want to be able to use it in the future.").build());
            }
        }

        // Inner cards: SERVER_LOGIN shows the URL field and SERVER_LOGOUT shows the release
        // button; updateSlmOnPremLicenseStatus picks between them.
        floatingLicenseServerCardLayout = new CardLayout();
        serverPanel = panelBuilder.withLayout(floatingLicenseServerCardLayout)
                .withBorder(new MatteBorder(1, 1, 1, 1, GlobalStyles.defaultBorderColor()))
                .addTo(floatingPanel);

        JPanel checkoutPanel = panelBuilder.withLayout(new MigLayout("wrap", "8[grow, fill]8", "8[]8"))
                .addTo(serverPanel, SERVER_LOGIN);
        checkoutPanel.setMinimumSize(new Dimension(CHECKOUT_PANEL_WIDTH, CHECKOUT_PANEL_HEIGHT));
        checkoutPanel.add(SBLabelFactory.createBoldLabel("License server").labelSize(LabelSize.LARGE).build());
        // In unattended mode the URL comes from system properties, so the text tells the user to
        // just finish instead of asking for an address.
        String label = isSlmServerUnattended()
                ? "The License Server URL has been set by organization. Click on Finish button to proceed."
                : "Enter the License Server address provided by your License Administrator";
        checkoutPanel.add(SBLabelFactory.createDefaultLabelNoUppercase(label).build());
        // Prefilled from wizardData; the document listener writes every edit back, so commit
        // always reads the text currently in the field.
        floatingServerUrlTextField =
                SBTextFieldFactory.createTextFieldWithText(wizardData.floatingLicenseServerUrl).build();
        floatingServerUrlTextField.getDocument().addDocumentListener(new FloatingServerUrlFieldDocumentListener());
        checkoutPanel.add(floatingServerUrlTextField);

        JPanel serverLogoutPanel = panelBuilder.withLayout(new MigLayout("wrap", "8[grow, push]8", "8[]8[]8"))
                .addTo(serverPanel, SERVER_LOGOUT);
        serverLogoutPanel.add(SBLabelFactory.createBoldLabel("To change license type, please release license/logout from server and choose the preferred licensing option.").labelSize(LabelSize.LARGE).build());
        final SBButton logoutButton = SBButtonBuilder.createSecondaryButton()
                .setText("Release and logout")
                .build();
        // Posts the logout event, releases every module's license, then refreshes the offline,
        // server and online views before recomputing the flag, so the refreshed state reflects the
        // release.
        logoutButton.addActionListener(e -> {
            EventBus.getEventBus().post(new LogoutRequestEvent(this));
            wizardData.licensedModules.forEach(module -> wizardData.licenseFacade.getLicenseStateManager().releaseLicense(module));
            // Passing the server status map lets those panels refresh, and the clicked button is
            // hidden if any of them reports AVAILABLE.
            updateOfflineLicenseStatusPanels(slmOnPremLicenseStatus, (JButton) e.getSource());
            updateSlmOnPremLicenseStatus();
            onlineLicenseHelper.updateOnlineLicenseStatusPanels();
            properLicenseSourceForFinish = !isLoggedInOrHaveLicenseFromDifferentSource(LicenseSource.SERVER);
            // Finish is switched on directly here, after properLicenseSourceForFinish has been
            // recomputed.
            wizardController.setFinishEnabled(true);
        });
        serverLogoutPanel.add(logoutButton, "center");

        // In unattended mode the field is read-only and unfocusable; with no configured URL an
        // error label is added, matching isFinishEnabled, which then blocks Finish.
        if (isSlmServerUnattended()) {
            floatingServerUrlTextField.setEditable(false);
            floatingServerUrlTextField.setFocusable(false);
            floatingServerUrlTextField.setForeground(GlobalStyles.ReadyApiStyles.Colors.WIZARD_LABEL_BLUE);
            if (StringUtils.isBlank(wizardData.floatingLicenseServerUrl)) {
                addEmptyServerUrlErrorLabel(checkoutPanel);
            }
        }
        // Separate panel that greets the logged-in user
        loggedInPanel = panelBuilder.withLayout(new MigLayout("wrap", "8[grow, fill]8", "8[]8"))
                .withBorder(new MatteBorder(1, 1, 1, 1, GlobalStyles.defaultBorderColor()))
                .addTo(checkoutPanel, "hidemode 2");
        // Starts empty; the greeting text is set here when a server user already exists and again
        // after a successful on-prem install.
        welcomeOnPremUser = SBLabelFactory.createBoldLabel("").labelSize(LabelSize.LARGE).build();
        loggedInPanel.add(welcomeOnPremUser);
        loggedInPanel.setVisible(false);
        // validate is called after the visibility change so the parent's layout is recomputed and
        // the hidden panel takes no space.
        loggedInPanel.getParent().validate();

        if (!wizardData.licensedModules.isEmpty()) {
            UserProfile currentUser = getCurrentUser().orElse(null);
            // Greets only when a current user exists and the stored source snapshot is SERVER, so
            // a user logged in through another source is not greeted on this card.
            if (currentUser != null && LicenseSource.SERVER == LicenseSource.valueOf(licenseSource)) {
                welcomeOnPremUser.setText(String.format("Welcome, %s", currentUser.getDisplayName()));
                loggedInPanel.setVisible(true);
                loggedInPanel.getParent().validate();
            }
        }

        // Build must run before update, because the update only walks panels already present in
        // slmOnPremLicenseStatus.
        buildSlmOnPremLicenseStatus();
        updateSlmOnPremLicenseStatus();
    }

    /**
     * Asks for the user of the first licensed module only; with no modules it returns empty
     * without calling the state manager.
     */
    private Optional<UserProfile> getCurrentUser() {
        if (!wizardData.licensedModules.isEmpty()) {
            UserProfile currentUser = licenseFacade.getLicenseStateManager().getCurrentUser(wizardData.licensedModules.get(0));
            return Optional.ofNullable(currentUser);
        }
        return Optional.empty();
    }

    /**
     * Clears the map first so a rebuild does not keep stale entries; each module gets a panel with
     * its current status, or null when the state manager has none for its product id.
     */
    private void buildSlmOnPremLicenseStatus() {
        slmOnPremLicenseStatus.clear();
        final JPanel licensesPanel = panelBuilder.withLayout(new MigLayout("wrap", "8[grow, fill]8", "8[]8")).addTo(loggedInPanel);
        Map<Integer, LicenseStatusInformation> licenseStatuses = licenseFacade.getLicenseStateManager().getLicenseStatuses();
        // Two modules with the same SLM product id would both be added to the panel, but only the
        // later one stays in the map and is refreshed later.
        for (LicensedModule licensedModule : wizardData.licensedModules) {
            OnlineLicenseHelper.LicenseStatusPanel licenseStatusPanel =
                    new OnlineLicenseHelper.LicenseStatusPanel(licensedModule.getModernName(), licenseStatuses.get(licensedModule.getSlmProductId()));
            slmOnPremLicenseStatus.put(licensedModule.getSlmProductId(), licenseStatusPanel);
            licensesPanel.add(licenseStatusPanel);
        }
    }

    private void updateSlmOnPremLicenseStatus() {
        // The logout card replaces URL entry as soon as a user or license exists from a source
        // other than the stored one; otherwise the login card is shown.
        if (isLoggedInOrHaveLicenseFromDifferentSource(LicenseSource.SERVER)) {
            floatingLicenseServerCardLayout.show(serverPanel, SERVER_LOGOUT);
        } else {
            floatingLicenseServerCardLayout.show(serverPanel, SERVER_LOGIN);
        }
        Map<Integer, LicenseStatusInformation> licenseStatuses = licenseFacade.getLicenseStateManager().getLicenseStatuses();
        for (Map.Entry<Integer, OnlineLicenseHelper.LicenseStatusPanel> panelEntry : slmOnPremLicenseStatus.entrySet()) {
            OnlineLicenseHelper.LicenseStatusPanel statusPanel = panelEntry.getValue();
            Integer productId = panelEntry.getKey();
            // getOrDefault with null behaves like get; a panel whose product has no status is
            // updated with null.
            LicenseStatusInformation licenseStatus = licenseStatuses.getOrDefault(productId, null);
            statusPanel.updateStatus(licenseStatus);
        }
        Optional<UserProfile> currentUser = getCurrentUser();
        // Re-reads the preference instead of using the snapshot field, so a source stored later by
        // commit or the offline button is reflected here.
        final String licenseSource = wizardData.userPreferences.getLicenseSource();
        loggedInPanel.setVisible(currentUser.isPresent() && LicenseSource.SERVER == LicenseSource.valueOf(licenseSource));
        loggedInPanel.getParent().validate();
    }

    /**
     * Guarded by the same mode check as the NO_LICENSE radio button in build, so this card exists
     * exactly when that option can be chosen.
     */
    private void buildHaveNoLicensePanel() {
        if (wizardData.installLicenseMode != InstallLicenseMode.ANY_MODULES_LICENSE) {
            return;
        }
        final String noLicenseSource = LicenseSource.NO_LICENSE.name();
        final JPanel noLicensePanel = panelBuilder.withLayout(new MigLayout("", "8[grow, fill]8", "8[grow, align top]8"))
                .withBorder(new MatteBorder(1, 1, 1, 1, GlobalStyles.defaultBorderColor()))
                .addTo(extraPanel, noLicenseSource);
        JPanel notificationPanel = panelBuilder.withLayout(new MigLayout("wrap", "8[grow]8", "0[grow]8"))
                .withBackground(GlobalStyles.getActiveBackgroundColor())
                .withBorder(new CompoundBorder(new MatteBorder(2, 2, 2, 2,
                        GlobalStyles.defaultBorderColor()), new EmptyBorder(8, 0, 8, 0)))
                .addTo(noLicensePanel);
        notificationPanel.add(SBLabelFactory.createDefaultLabelNoUppercase(
                "Select this option if you have neither a SmartBear account nor a license file.").build());
        notificationPanel.add(SBLabelFactory.createDefaultLabelNoUppercase(
                "On the next screen, you will be able to start a trial or purchase a license.").build());
    }

    /**
     * Given to OnlineLicenseHelper as its callback. The empty map and null button mean no offline
     * panel is updated and no button is hidden; only the offline card and wizard buttons are
     * refreshed. The flag is then recomputed against ONLINE.
     */
    public void updateOfflineAndOnpremStatus() {
        updateSlmOnPremLicenseStatus();
        updateOfflineLicenseStatusPanels(new HashMap<>(), null);
        properLicenseSourceForFinish = !isLoggedInOrHaveLicenseFromDifferentSource(LicenseSource.ONLINE);
    }

    /**
     * Creates the extraPanel card host, then adds the online card (if the helper exists), the FILE
     * card, the SERVER card and the NO_LICENSE card, and finally picks the offline inner card.
     */
    private void buildExtraForms(JPanel rootPanel) {
        extraPanelCardLayout = new CardLayout();
        extraPanel = (JPanel) panelBuilder.withLayout(extraPanelCardLayout).addTo(rootPanel);

        if (onlineLicenseHelper != null) {
            onlineLicenseHelper.buildOnlineLicensePanel(extraPanel);
        }

        offlinePanelCardLayout = new CardLayout();
        // The FILE card is itself a CardLayout of OFFLINE_INSTALL and OFFLINE_LOGOUT, chosen by
        // refreshOfflineActivation.
        offlinePanel = panelBuilder.withLayout(offlinePanelCardLayout)
                .withBorder(new MatteBorder(1, 1, 1, 1, GlobalStyles.defaultBorderColor()))
                .addTo(extraPanel, LicenseSource.FILE.name());

        JPanel installLicensePanel = panelBuilder.withLayout(new MigLayout("wrap", "8[grow, push]8", "8[]8[]8"))
                .addTo(offlinePanel, OFFLINE_INSTALL);
        installLicensePanel.add(SBLabelFactory.createBoldLabel("Install Offline License").labelSize(LabelSize.LARGE).build());
        // Shared by the offline activation and logout lambdas, so both refresh the same status
        // panels.
        Map<Integer, OnlineLicenseHelper.LicenseStatusPanel> licenseStatusPanels = new HashMap<>();
        SBButton offlineButton = SBButtonBuilder.createSecondaryButton()
                .setText("Offline Activation")
                .build();
        // The source preference is stored as FILE before login, so the stored source already names
        // FILE when the login runs.
        offlineButton.addActionListener(e -> {
            wizardData.userPreferences.setLicenseSource(LicenseSource.FILE.name());
            wizardData.licenseFacade.login(LicenseUserInterface.UI, LicenseSource.FILE, new SlmSaasOidcLicenseFlowParameters());
            updateOfflineLicenseStatusPanels(licenseStatusPanels, (JButton) e.getSource());
        });
        installLicensePanel.add(offlineButton, "center");

        JPanel logoutLicensePanel = panelBuilder.withLayout(new MigLayout("wrap", "8[grow, push]8", "8[]8[]8")).addTo(offlinePanel, OFFLINE_LOGOUT);
        logoutLicensePanel.add(SBLabelFactory.createBoldLabel("To change license type, please release license/logout from server and choose the preferred licensing option.").labelSize(LabelSize.LARGE).build());
        final SBButton logoutButton = SBButtonBuilder.createSecondaryButton()
                .setText("Release and logout")
                .build();
        // Unlike the server logout, this handler releases no module licenses itself; it posts the
        // logout event and refreshes all three views.
        logoutButton.addActionListener(e -> {
            EventBus.getEventBus().post(new LogoutRequestEvent(this));
            updateOfflineLicenseStatusPanels(licenseStatusPanels, (JButton) e.getSource());
            updateSlmOnPremLicenseStatus();
            onlineLicenseHelper.updateOnlineLicenseStatusPanels();
            properLicenseSourceForFinish = !isLoggedInOrHaveLicenseFromDifferentSource(LicenseSource.FILE);
        });
        logoutLicensePanel.add(logoutButton, "center");

        final JPanel licensesPanel = panelBuilder.withLayout(new MigLayout("wrap", "8[grow, fill]8", "8[]8")).addTo(offlinePanel);
        // Every module's panel is registered in the map so its status is refreshed on button
        // clicks, but it is placed on screen only if hasOfflineLicense is already true at this
        // point.
        for (LicensedModule licensedModule : wizardData.licensedModules) {
            OnlineLicenseHelper.LicenseStatusPanel licenseStatusPanel =
                    new OnlineLicenseHelper.LicenseStatusPanel(licensedModule.getModernName(), null);
            licenseStatusPanels.put(licensedModule.getSlmProductId(), licenseStatusPanel);
            if (hasOfflineLicense) {
                licensesPanel.add(licenseStatusPanel);
            }
        }

        buildFloatingLicenseServerPanel();
        buildHaveNoLicensePanel();

        // Runs last because it shows a card of offlinePanel, which must already hold both offline
        // cards.
        refreshOfflineActivation();
    }

    /**
     * Shows the logout card when a user or license exists from a source other than FILE, and the
     * install card otherwise.
     */
    public void refreshOfflineActivation() {
        if (isLoggedInOrHaveLicenseFromDifferentSource(LicenseSource.FILE)) {
            offlinePanelCardLayout.show(offlinePanel, OFFLINE_LOGOUT);
        } else {
            offlinePanelCardLayout.show(offlinePanel, OFFLINE_INSTALL);
        }
    }

    /**
     * Refreshes each given panel from the state manager's current statuses. Any AVAILABLE status
     * sets hasOfflineLicense and, when a source button is given, hides that button. updateButtons
     * is called last so the controller sees the new flag values.
     */
    public void updateOfflineLicenseStatusPanels(Map<Integer, OnlineLicenseHelper.LicenseStatusPanel> licenseStatusPanels, JButton sourceButton) {
        refreshOfflineActivation();

        final LicenseStateManager licenseStateManager = wizardData.licenseFacade.getLicenseStateManager();

        Map<Integer, LicenseStatusInformation> licenseStatuses = licenseStateManager.getLicenseStatuses();
        for (Map.Entry<Integer, OnlineLicenseHelper.LicenseStatusPanel> panelEntry : licenseStatusPanels.entrySet()) {
            OnlineLicenseHelper.LicenseStatusPanel statusPanel = panelEntry.getValue();
            Integer productId = panelEntry.getKey();
            LicenseStatusInformation licenseStatus = licenseStatuses.getOrDefault(productId, null);
            statusPanel.updateStatus(licenseStatus);
            if (licenseStatus != null && licenseStatus.getStatus() == LicenseStatusInformation.LicenseStatus.AVAILABLE) {
                hasOfflineLicense = true;
            }
        }

        // A null sourceButton, as from updateOfflineAndOnpremStatus, skips the hiding step.
        if (hasOfflineLicense && sourceButton != null) {
            sourceButton.setVisible(false);
        }
        wizardController.updateButtons();
    }

    @Override
    protected void build() {
        super.build();

        // Two rows: the radio options on top, and the growing card area (extraPanel, added by
        // buildExtraForms) below.
        setLayout(new MigLayout("wrap", "0[grow, fill]0", "0[]16[grow, fill]0"));
        JPanel optionsPanel = panelBuilder.withLayout(new MigLayout("wrap", "0[]0", "0[]8[]8[]0"))
                .withBackground(GlobalStyles.Dialog.DIALOG_BACKGROUND_COLOR)
                .addTo(this);

        final ButtonGroup sourceButtonGroup = new ButtonGroup();
        // DEFAULT is mapped to ONLINE before the radio buttons are built, so one option starts
        // selected and a matching card exists.
        if (wizardData.licenseSource == LicenseSource.DEFAULT) {
            wizardData.licenseSource = LicenseSource.ONLINE;
        }

        // Must run before the radio buttons, because their selected state reads
        // wizardData.licenseSource, which this forces to SERVER.
        if (isSlmServerUnattended()) {
            setUnattendedServerLicenseSourceAndUrl();
        }

        // Created before buildExtraForms so the online card gets built; the callback lets the
        // helper trigger offline and on-prem refreshes after online changes.
        onlineLicenseHelper = new OnlineLicenseHelper(wizardData, this::updateOfflineAndOnpremStatus);

        // The shared builder is reused for each option; each chain sets its own text, selection,
        // group and listener before addTo.
        CUSTOM_RADIO_BUTTON_BUILDER.withText(LicenseSource.ONLINE.getDescription())
                .withTooltipText("Login using your existing SmartBear ID or SmartBear Hub Account. Your license is hosted online in SmartBear's license server.")
                .withSelected(wizardData.licenseSource == LicenseSource.ONLINE)
                .withButtonGroup(sourceButtonGroup)
                .withActionListener(e -> onlineOptionSelected())
                .withEnabled(!isSlmServerUnattended())
                .addTo(optionsPanel);

        CUSTOM_RADIO_BUTTON_BUILDER.withText(LicenseSource.FILE.getDescription())
                .withTooltipText("Install offline fixed license by generating machine fingerprint and importing SLM-generated fixed license file. This is a secure, on-premise license.")
                .withSelected(wizardData.licenseSource == LicenseSource.FILE)
                .withButtonGroup(sourceButtonGroup)
                .withActionListener(e -> fileOptionSelected())
                .withEnabled(!isSlmServerUnattended())
                .addTo(optionsPanel);

        // The server option is the only one left enabled in unattended mode, since that mode fixes
        // the source to SERVER.
        CUSTOM_RADIO_BUTTON_BUILDER.withText(LicenseSource.SERVER.getDescription())
                .withTooltipText("Get license from your on-premise SLM floating license server. This is a secure, on-premise license.")
                .withSelected(wizardData.licenseSource == LicenseSource.SERVER)
                .withButtonGroup(sourceButtonGroup)
                .withActionListener(e -> serverOptionSelected())
                .addTo(optionsPanel);

        // The no-license option is offered only in ANY_MODULES_LICENSE mode, matching
        // buildHaveNoLicensePanel.
        if (wizardData.installLicenseMode == InstallLicenseMode.ANY_MODULES_LICENSE) {
            CUSTOM_RADIO_BUTTON_BUILDER.withText(LicenseSource.NO_LICENSE.getDescription())
                    .withSelected(wizardData.licenseSource == LicenseSource.NO_LICENSE)
                    .withButtonGroup(sourceButtonGroup)
                    .withEnabled(!isSlmServerUnattended())
                    .withActionListener(e -> {
                        wizardData.getLog().debug("{}: Have no license selected", "Install License");
                        wizardData.licenseSource = LicenseSource.NO_LICENSE;
                        showExtraPanel(wizardData.licenseSource.name());
                        wizardController.updateButtons();
                    })
                    .addTo(optionsPanel);
        }

        buildExtraForms(this);
        // Shows the card for the initial source after all cards exist; for example, an unattended
        // start shows SERVER.
        showExtraPanel(wizardData.licenseSource.name());
    }

    /**
     * Boolean.getBoolean is true only when the system property equals "true", ignoring case; a
     * missing or other value gives false.
     */
    private boolean isSlmServerUnattended() {
        return Boolean.getBoolean("licenseServerUnattended");
    }

    /**
     * Builds the URL from host and optional port, e.g. host "H" and port "P" give "H:P", and host
     * "H" with a blank port gives "H". With a blank host the stored URL is left as it is, but the
     * source is still forced to SERVER.
     */
    private void setUnattendedServerLicenseSourceAndUrl() {
        String host = System.getProperty("licenseApiHost");
        if (!StringUtils.isBlank(host)) {
            String port = System.getProperty("licenseApiPort");
            host = host + (!StringUtils.isBlank(port) ? ":" + port : "");
            wizardData.floatingLicenseServerUrl = host;
            wizardData.userPreferences.setFloatingLicenseServerUrl(host);
        }
        wizardData.licenseSource = LicenseSource.SERVER;
    }

    /**
     * Word wrapping and a transparent, borderless look let the two-line message sit inside the
     * checkout panel in the error color.
     */
    private void addEmptyServerUrlErrorLabel(JPanel checkoutPanel) {
        SBMultilineLabel emptyServerUrlLabel =
                SBMultilineLabelFactory.createDefaultMultilineLabel("Your installation is managed by the organization, but license server address is missing.\nPlease contact your License Administrator to resolve the issue.").build();
        emptyServerUrlLabel.setWrapStyleWord(true);
        emptyServerUrlLabel.setLineWrap(true);
        emptyServerUrlLabel.setOpaque(false);
        emptyServerUrlLabel.setBorder(null);
        emptyServerUrlLabel.setForeground(GlobalStyles.Common.ERROR_BACKGROUND_COLOR);
        checkoutPanel.add(emptyServerUrlLabel);
    }

    /**
     * Each option handler follows the same order: the flag is computed against the newly chosen
     * source, the source is stored, the matching card is shown, and then the buttons are refreshed
     * so Finish reflects the flag.
     */
    private void fileOptionSelected() {
        wizardData.getLog().debug("{}: Offline license selected", "Install License");
        properLicenseSourceForFinish = !isLoggedInOrHaveLicenseFromDifferentSource(LicenseSource.FILE);
        wizardData.licenseSource = LicenseSource.FILE;
        showExtraPanel(wizardData.licenseSource.name());
        wizardController.updateButtons();
    }

    /**
     * For example, if the stored source is ONLINE and licenses are available, choosing SERVER sets
     * the flag to false and Finish stays disabled until a logout.
     */
    private void serverOptionSelected() {
        wizardData.getLog().debug("{}: Floating server license selected", "Install License");
        properLicenseSourceForFinish = !isLoggedInOrHaveLicenseFromDifferentSource(LicenseSource.SERVER);
        wizardData.licenseSource = LicenseSource.SERVER;
        showExtraPanel(wizardData.licenseSource.name());
        wizardController.updateButtons();
    }

    private void onlineOptionSelected() {
        wizardData.getLog().debug("{}: SmartBear license selected", "Install License");
        properLicenseSourceForFinish = !isLoggedInOrHaveLicenseFromDifferentSource(LicenseSource.ONLINE);
        wizardData.licenseSource = LicenseSource.ONLINE;
        showExtraPanel(wizardData.licenseSource.name());
        wizardController.updateButtons();
    }

    /**
     * Only the current user of the SoapUIPro module is checked; true when that user exists and the
     * stored source snapshot differs from givenSource.
     */
    private boolean isUserFromDifferentSourceLoggedIn(LicenseSource givenSource) {
        if (licenseFacade.getLicenseStateManager().getCurrentUser(LicensedModule.SoapUIPro) != null) {
            if (LicenseSource.valueOf(licenseSource) != givenSource) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when at least one license is available and givenSource differs from the snapshot;
     * with no licenses available the source does not matter.
     */
    private boolean isLicenseInstalledFromDifferentSource(LicenseSource givenSource) {
        if (!licenseFacade.getLicenseStateManager().atLeastOneLicenseAvailable()) {
            return false;
        }
        if (givenSource != LicenseSource.valueOf(licenseSource)) {
            return true;
        }
        return false;
    }

    /**
     * Combines both checks; callers negate it to get properLicenseSourceForFinish.
     */
    private boolean isLoggedInOrHaveLicenseFromDifferentSource(LicenseSource givenSource) {
        if (isUserFromDifferentSourceLoggedIn(givenSource) || isLicenseInstalledFromDifferentSource(givenSource)) {
            return true;
        }
        return false;
    }

    @Override
    public String getCaption() {
        return getStepCaption(wizardData);
    }

    @Override
    public boolean isNextEnabled(String currentStepId) {
        // Next is never enabled on this step, because it is the last one (getNextStepId returns
        // null) and it is left via Finish.
        return !isStepId(currentStepId);
    }

    @Override
    public boolean isNextVisible(String currentStepId) {
        // Has a side effect: on this step it relabels the Finish button, showing "Next" for
        // NO_LICENSE and "Finish" otherwise, while the real Next button stays hidden.
        if (!isStepId(currentStepId)) {
            return true;
        }
        if (wizardData.licenseSource == LicenseSource.NO_LICENSE) {
            wizardController.setFinishText("Next");
        } else {
            wizardController.setFinishText("Finish");
        }
        return false;
    }

    @Override
    public boolean isFinishVisible(String currentStepId) {
        if (!isStepId(currentStepId)) {
            return true;
        }
        // Finish shows at once for SERVER and NO_LICENSE; ONLINE waits for the helper to report an
        // online license, FILE waits for hasOfflineLicense, and any other source hides it.
        if (wizardData.licenseSource == LicenseSource.SERVER
                || wizardData.licenseSource == LicenseSource.NO_LICENSE) {
            return true;
        } else if (wizardData.licenseSource == LicenseSource.ONLINE) {
            return onlineLicenseHelper.hasOnlineLicense();
        } else if (wizardData.licenseSource == LicenseSource.FILE) {
            return hasOfflineLicense;
        } else {
            return false;
        }
    }

    @Override
    public boolean isFinishEnabled(String currentStepId) {
        // An unattended install without a configured URL blocks Finish only on this step; the
        // source flag applies to every step.
        if (isStepId(currentStepId) && isSlmServerUnattended() &&
                StringUtils.isBlank(wizardData.floatingLicenseServerUrl)) {
            return false;
        }
        if (!properLicenseSourceForFinish) {
            return false;
        }
        return true;
    }

    @Override
    public String getNextStepId(String currentStepId) {
        // Null marks this as the final step.
        return null;
    }

    /**
     * Stores the chosen source and, for ONLINE or SERVER, performs the install; a false return
     * keeps the wizard on this step.
     */
    @Override
    public boolean commit(String currentStepId) {
        if (!isStepId(currentStepId)) {
            return true;
        }
        if (onlineLicenseHelper != null) {
            onlineLicenseHelper.updateOnlineLicenseStatusPanels();
        }

        // NO_LICENSE returns at once after storing the preference.
        if (wizardData.licenseSource == LicenseSource.NO_LICENSE) {
            wizardData.userPreferences.setLicenseSource(LicenseSource.NO_LICENSE.name());
            return true;
        }
        // FILE only stores the preference and then falls through to the final else, which returns
        // true.
        if (wizardData.licenseSource == LicenseSource.FILE) {
            wizardData.userPreferences.setLicenseSource(LicenseSource.FILE.name());
        }
        if (wizardData.licenseSource == LicenseSource.ONLINE) {
            wizardData.userPreferences.setLicenseSource(LicenseSource.ONLINE.name());
            // Returns true only when the online locking inside the progress dialog returns true.
            return showOnlineLicenseProgress(this::lockAvailableLicensesAndSendAnalytics);
        } else if (wizardData.licenseSource == LicenseSource.SERVER) {
            // A blank URL is rejected with a message. Otherwise the URL is stored first and the
            // old value is kept for rollback.
            if (StringUtils.isNotBlank(wizardData.floatingLicenseServerUrl)) {
                final String savedFloatingLicenseServerUrl = wizardData.userPreferences.getFloatingLicenseServerUrl();
                wizardData.userPreferences.setFloatingLicenseServerUrl(wizardData.floatingLicenseServerUrl);
                boolean installOk = false;
                // A URL that does not answer as an SLM server leaves installOk false, so the old
                // URL is restored and commit returns false.
                if (serverDetector.isSlmServer(wizardData.floatingLicenseServerUrl)) {
                    installOk = showSlmOnPremProgress();
                }
                if (!installOk) {
                    wizardData.userPreferences.setFloatingLicenseServerUrl(savedFloatingLicenseServerUrl);
                }
                return installOk;
            } else {
                UISupport.showErrorMessage("Please enter a valid license server IP and port.");
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Analytics are sent only after a successful lock, so failed installs produce no event.
     */
    private boolean lockAvailableLicensesAndSendAnalytics() {
        boolean locked = onlineLicenseHelper.lockAvailableLicenses();
        if (locked) {
            sendAnalytics();
        }
        return locked;
    }

    /**
     * With one target module, one event is sent if its license is valid; without one, an event is
     * sent for every license manager whose license is valid.
     */
    private void sendAnalytics() {
        if (wizardData.licensedModule != null) {
            LicenseManagerService licenseManagerService = wizardData.licenseFacade.getLicenseStateManager().getForModule(wizardData.licensedModule);
            if (licenseManagerService.isLicenseValid()) {
                sendInstallSlmLicenseEvent(licenseManagerService.getLicenseInfo());
            }
        } else {
            wizardData.licenseFacade.getLicenseStateManager().getLicenseManagers()
                    .stream()
                    .filter(LicenseManagerService::isLicenseValid)
                    .map(LicenseManagerService::getLicenseInfo)
                    .forEach(this::sendInstallSlmLicenseEvent);
        }
    }

    private void sendInstallSlmLicenseEvent(ModuleLicenseInfo licenseInfo) {
        ReadyApiLicenseAnalytics readyApiLicenseAnalytics = ReadyApiLicenseAnalytics.getInstance();
        // The activation time is the current epoch time in milliseconds as a decimal string.
        String activationTimeString = String.valueOf(System.currentTimeMillis());
        readyApiLicenseAnalytics.trackEvent(ReadyApiActions.INSTALL_SLM_LICENSE.getActionName(),
                licenseInfo, activationTimeString, StringUtils.EMPTY);
    }

    /**
     * Runs the on-prem install inside a progress dialog. An exception from the dialog is only
     * logged, so a missing or non-Boolean result counts as failure and only Boolean.TRUE gives
     * success.
     */
    private boolean showSlmOnPremProgress() {
        final ProgressDialogWithResult progressDialog =
                new ProgressDialogWithResult("Installing license", "Installing license from : " + wizardData.floatingLicenseServerUrl, 3, "");
        try {
            progressDialog.run(new Worker.WorkerAdapter() {
                @Override
                public Object construct(XProgressMonitor monitor) {
                    return installAndActivateSlmOnPremLicense();
                }
            });
        } catch (Exception e) {
            logger.error("Cannot install license from server: {}", wizardData.floatingLicenseServerUrl, e);
        }

        final Object result = progressDialog.getResult();
        if (result == null) {
            logger.warn("showSlmOnPremProgress returned null result");
        }
        return Boolean.TRUE.equals(result);
    }

    /**
     * Same pattern as the on-prem dialog: the supplier runs as the worker, exceptions are logged,
     * and any result other than Boolean.TRUE gives false.
     */
    private boolean showOnlineLicenseProgress(Supplier<Boolean> lockAvailableLicenses) {
        final ProgressDialogWithResult progressDialog =
                new ProgressDialogWithResult("Installing license", "Installing license from : SmartBear License Server", 3, "");
        try {
            progressDialog.run(new Worker.WorkerAdapter() {
                @Override
                public Object construct(XProgressMonitor monitor) {
                    return lockAvailableLicenses.get();
                }
            });
        } catch (Exception e) {
            logger.error("Cannot install license from server: {}", "SmartBear License Server", e);
        }

        return Boolean.TRUE.equals(progressDialog.getResult());
    }

    /**
     * Runs inside the progress worker. Stores URL and source, logs in only if no user exists, then
     * tries to check out each module's license. Returns true when at least one license was
     * acquired.
     */
    private boolean installAndActivateSlmOnPremLicense() {
        wizardData.userPreferences.setFloatingLicenseServerUrl(wizardData.floatingLicenseServerUrl);
        // The login call just below reads the source back from preferences, so it must be stored
        // as SERVER first.
        wizardData.userPreferences.setLicenseSource(LicenseSource.SERVER.name());
        UserProfile userProfile = licenseFacade.getLicenseStateManager().getCurrentUser(wizardData.licensedModule);
        if (userProfile == null) {
            licenseFacade.login(LicenseUserInterface.UI, LicenseSource.valueOf(wizardData.userPreferences.getLicenseSource()),
                    new SlmOnPremOidcLicenseFlowParameters(wizardData.floatingLicenseServerUrl));
        }
        // A single target module wins; otherwise all licensed modules are processed.
        List<LicensedModule> modulesToInstall =
                wizardData.licensedModule != null ? List.of(wizardData.licensedModule) : wizardData.licensedModules;
        boolean atLeastOneLicenseAvailable = false;
        for (LicensedModule licensedModule : modulesToInstall) {
            licenseFacade.getLicenseStateManager().removeDisabledLicense(licensedModule);
            License license = licenseFacade.getLicenseStateManager().getLicense(licensedModule, true);
            // When no user existed before login, the user is looked up again after each checkout
            // until one is found, so the greeting can use it.
            if (userProfile == null) {
                userProfile = licenseFacade.getLicenseStateManager().getCurrentUser(licensedModule);
            }
            // Each acquired license triggers its own acquisition notification.
            if (license != null) {
                atLeastOneLicenseAvailable = true;
                new Notifier(new LicenseUserPreferences()).notifyOfSlmLicenseAcquired(license, licensedModule);
            }
        }
        if (userProfile != null) {
            welcomeOnPremUser.setText(String.format("Welcome, %s", userProfile.getDisplayName()));
        }
        // A logged-in user with no license gets an error message; with no user the method returns
        // false silently.
        if (userProfile != null && !atLeastOneLicenseAvailable) {
            UISupport.showErrorMessage("There is no license found. Please verify the license server address.");
            return false;
        }
        return atLeastOneLicenseAvailable;
    }

    /**
     * Panel style for the overwrite warning on the SERVER card: North placement, active background
     * and a thick border with vertical padding.
     */
    static class NotificationPanelStyle extends JPanelStyle {

        NotificationPanelStyle() {
            super();
            constraints = "North";
            layout = new MigLayout("wrap", "8[grow]8", "0[grow]8");
            background = GlobalStyles.getActiveBackgroundColor();
            border = new CompoundBorder(new MatteBorder(2, 2, 2, 2, GlobalStyles.defaultBorderColor()), new EmptyBorder(8, 0, 8, 0));
        }
    }

    /**
     * All three document callbacks copy the whole field text into wizardData, so inserts, removals
     * and attribute changes all keep the URL in sync.
     */
    public class FloatingServerUrlFieldDocumentListener implements DocumentListener {

        @Override
        public void insertUpdate(DocumentEvent e) {
            wizardData.floatingLicenseServerUrl = floatingServerUrlTextField.getText();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            wizardData.floatingLicenseServerUrl = floatingServerUrlTextField.getText();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            wizardData.floatingLicenseServerUrl = floatingServerUrlTextField.getText();
        }
    }
}
