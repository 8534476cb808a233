/*
 * Shows the current module license as a Swing panel, built from the license manager's state.
 * build() reads that state once and stacks up to three parts: a notification strip (shown for a
 * waiting renewal license, an expired license, or one expiring within 30 days), a grid of license
 * properties, and a row of check-in, uninstall/release and install buttons. Button clicks and
 * license events on the shared EventBus are passed to the LicenseManagerViewHandler, which decides
 * what view to show next. The constructor registers the panel on the bus, and release() must later
 * undo that registration.
 */
package com.welvitro.ready.license.ui.views;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.swing.PopupMenuListenerAdapter;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.license.LicenseExpirationStruct;
import com.welvitro.ready.license.ModuleLicenseInfo;
import com.welvitro.ready.license.action.BuyLicenseAction;
import com.welvitro.ready.license.action.ComposeEmailAction;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.api.LicenseProvider;
import com.welvitro.ready.license.events.LicenseLostMessage;
import com.welvitro.ready.license.events.LicenseMessage;
import com.welvitro.ready.license.events.LicenseUpdatedMessage;
import com.welvitro.ready.license.events.ReserveLicenseInstalledMessage;
import com.welvitro.ready.license.ui.LicenseManagerView;
import com.welvitro.ready.license.ui.callback.LicenseManagerViewHandler;
import com.welvitro.ready.license.ui.swing.CustomBuilderBasedPanel;
import com.welvitro.ready.license.ui.views.LicenseStyles.ContentPanelStyle;
import com.welvitro.ready.license.ui.views.LicenseStyles.LeftButtonsPanelStyle;
import com.welvitro.ready.license.ui.views.LicenseStyles.LicensePropertiesPanelStyle;
import com.welvitro.ready.license.ui.views.LicenseStyles.NotificationPanelStyle;
import com.welvitro.ready.license.ui.views.LicenseStyles.PanelWithHeaderStyle;
import com.welvitro.ready.license.util.LicenseUtil;
import com.welvitro.ready.slm.SlmLicenseInfo;
import com.welvitro.ready.slm.tokens.license.License;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.ui.style.links.ColoredFlatButton;
import com.welvitro.ready.ui.swing.style.JPanelStyle;

import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.PopupMenuEvent;

import net.engio.mbassy.listener.Handler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.eviware.soapui.support.DateUtil.formatDate;
import static com.welvitro.ready.license.api.LicenseProvider.JPROD;
import static com.welvitro.ready.license.util.LicenseUtil.getDaysUntilExpiration;
import static com.welvitro.ready.ui.style.GlobalStyles.Dialog.DIALOG_BACKGROUND_COLOR;
import static com.welvitro.ready.ui.style.GlobalStyles.defaultPanelBackgroundColor;
import static com.welvitro.ready.ui.style.GlobalStyles.titleFont;
import static com.welvitro.soapui.ui.components.buttons.ButtonStyle.PREFERENCE;

/**
 * Implements Releasable so that whoever discards this panel can call release() and stop it from
 * receiving further license events from the bus.
 */
public class LicenseOverview extends CustomBuilderBasedPanel implements Releasable {

    /**
     * Days-left threshold, inclusive: 30 days left shows the expiry warning and header layout,
     * while 31 does not.
     */
    public static final int MAX_DAYS_BEFORE_NOTIFY = 30;

    /**
     * Receives every navigation request from this panel: show current license, export, add new
     * license, release an SLM license and check in.
     */
    private final LicenseManagerViewHandler callbackHolder;

    /**
     * Read once in the constructor and never refreshed, so the panel shows a snapshot. It may be
     * null; getLicenseType and updateInstallButtonState allow for that, but build needs it unless
     * the license has expired recently.
     */
    private final ModuleLicenseInfo licenseInfo;

    private static final String LOG_BUTTON_CLICK_RENEW_LICENSE = "Button click: Renew license";
    private static final String LOG_BUTTON_CLICK_SEND_EMAIL = "Button click: Send email";
    private static final Logger log = LoggerFactory.getLogger(LicenseOverview.class);

    private final LicenseManagerService licenseManager;
    private final BuyLicenseAction buyLicenseAction;
    private final ComposeEmailAction composeEmailAction;
    /**
     * Kept so the right-click popup can read the license number and recolour the field.
     */
    private JTextField licenseNumberTextField;
    /**
     * Only assigned when the license is neither expired nor floating, so it can stay null after
     * build.
     */
    private JButton uninstallLicenseButton;
    private JButton installLicenseButton;


    /**
     * Every field is assigned before doBuild because the build methods read licenseManager,
     * licenseInfo and the actions.
     */
    public LicenseOverview(LicenseManagerService licenseManager, LicenseManagerViewHandler callbackHolder,
                           BuyLicenseAction buyLicenseAction, ComposeEmailAction composeEmailAction) {

        this.licenseManager = licenseManager;
        this.licenseInfo = licenseManager.getLicenseInfo();
        this.callbackHolder = callbackHolder;
        this.buyLicenseAction = buyLicenseAction;
        this.composeEmailAction = composeEmailAction;

        // Registration lets the @Handler methods below receive license messages; release() is the
        // matching unregister.
        EventBus.getEventBus().register(this);

        setLayout(new LicenseStyles.PanelWithFooterStyle().layout);
        setBackground(defaultPanelBackgroundColor());

        doBuild();
    }

    /**
     * Ignores messages for other modules. For a matching module it asks the callback holder to
     * show the current license, which gives the user an up-to-date view without this panel
     * changing itself.
     */
    private void updateLicenseInformation(LicenseMessage message) {
        if (LicenseUtil.nameMatchesModule(message.getLicensedModuleName(), licenseManager.getLicensedModule())) {
            callbackHolder.showCurrentLicense();
        }
    }

    /**
     * Both buttons take Runnables rather than ActionListeners; see the nested listener classes for
     * what each click does.
     */
    private void addBuyRenewButtons(JPanel notificationPanel) {
        notificationPanel.add(new ColoredFlatButton("BUY RENEWAL", new OpenWebPageActionListener(licenseManager, buyLicenseAction), GlobalStyles.buttonBackgroundColor()));
        notificationPanel.add(new ColoredFlatButton("NOTIFY PURCHASER", new OpenEmailActionListener(licenseManager, composeEmailAction, "LicenseOverview"), GlobalStyles.buttonBackgroundColor()));
    }

    // TODO Refactor. Separate rendering from other logic.
    private JPanelStyle getRootPanelStyle(boolean expired, long daysUntilExpiration) {
        // Mirrors the three branches of buildNotificationPanel, so the header layout is chosen
        // exactly when a notification panel will be added. For example, 12 days left gives
        // PanelWithHeaderStyle, while 200 days with no reserve license gives ContentPanelStyle.
        boolean notificationMustBeShown = licenseManager.reserveLicenseExists() || expired || daysUntilExpiration <= MAX_DAYS_BEFORE_NOTIFY;
        if (notificationMustBeShown) {
            return new PanelWithHeaderStyle();
        } else {
            return new ContentPanelStyle();
        }
    }

    /**
     * A null licenseInfo is treated as JPROD. JPROD reports Floating or Fixed, SLM reports its own
     * type name, and any other provider is labelled Base.
     */
    private String getLicenseType() {
        LicenseProvider licenseProvider = licenseInfo != null ? licenseInfo.getProvider() : JPROD;
        switch (licenseProvider) {
            case JPROD:
                return licenseManager.isFloatingLicense() ? "Floating" : "Fixed";
            case SLM:
                return licenseInfo.getType().getLicenseTypeName();
            default:
                return "Base";
        }
    }

    /**
     * Only reached on SLM code paths, where the provider check has already been made; any other
     * info type is rejected here rather than failing later with a ClassCastException.
     */
    private SlmLicenseInfo getSlmLicenseInfo() {
        if (licenseInfo instanceof SlmLicenseInfo) {
            return (SlmLicenseInfo) licenseInfo;
        } else {
            throw new IllegalStateException("SlmLicenseInfo not supported.");
        }
    }

    /**
     * For SLM the title is either "<module> Trial License" or the module followed by the license
     * model and kind names. For other providers, or when no info exists, it is just the module
     * name.
     */
    private String getTitleText() {
        String moduleName = licenseManager.getOriginLicensedModule().getModernName();
        if (licenseInfo != null && licenseInfo.getProvider() == LicenseProvider.SLM) {
            License licenseToken = getSlmLicenseInfo().getLicense();

            if (licenseToken.isTrial()) {
                return String.format("%s Trial License", moduleName);
            } else {
                return String.format("%s %s %s", moduleName, licenseToken.getModel().getName(), licenseToken.getKind().getName());
            }
        } else {
            return moduleName;
        }
    }

    private void buildNotificationPanel(JComponent rootPanel, boolean expired, long daysUntilExpiration) {
        // At most one notification is built, in priority order: a waiting reserve license wins
        // over expiry, and expiry wins over the days-left warning.
        if (licenseManager.reserveLicenseExists()) {
            JPanel notificationPanel = panelBuilder.withPanelStyle(new NotificationPanelStyle()).addTo(rootPanel);

            String startDate = formatDate(licenseManager.getReservedLicenseStartDate());
            labelBuilder.withText("A renewal license is installed and will be activated on " + startDate).addTo(notificationPanel);
        }
        else if (expired) {
            // Light red background marks the expired state, unlike the default-coloured strips of
            // the other two branches.
            JPanel notificationPanel = panelBuilder.withPanelStyle(new NotificationPanelStyle(new Color(255, 228, 228))).addTo(rootPanel);

            labelBuilder.withText("<html> License <span color=#eb3236>expired</span>").withFont(titleFont()).addTo(notificationPanel);
            // A blank label in the title font acts as a spacer between the message and the renewal
            // buttons.
            labelBuilder.withText("   ").withFont(titleFont()).addTo(notificationPanel);
            addBuyRenewButtons(notificationPanel);
        }
        else if (daysUntilExpiration <= MAX_DAYS_BEFORE_NOTIFY) {
            JPanel notificationPanel = panelBuilder.withPanelStyle(new NotificationPanelStyle()).addTo(rootPanel);
            // Days are cast to int for the plural helper; on this branch the value is at most
            // MAX_DAYS_BEFORE_NOTIFY, so the cast cannot overflow.
            String text = String.format("<html>License expires in <span style='color: #ff6805'>%s %s", daysUntilExpiration, StringUtils.maybePlural("day", (int) daysUntilExpiration));
            labelBuilder.withText(text).withFont(titleFont()).addTo(notificationPanel);
            labelBuilder.withText("   ").withFont(titleFont()).addTo(notificationPanel);
            addBuyRenewButtons(notificationPanel);
        }
    }

    /**
     * The title is docked north, and the rest are added as label/value pairs in order, so a new
     * row needs both a caption and a value added together.
     */
    private void buildLicensePropertiesPanel(JComponent rootPanel, boolean expired, String expirationDateAsString, String licenseNumber) {
        JPanel licensePropertiesPanel = panelBuilder.withPanelStyle(new LicensePropertiesPanelStyle()).addTo(rootPanel);

        labelBuilder.withText(getTitleText()).withFont(titleFont())
                .withBorder(new EmptyBorder(8, 8, 8, 8))
                .addTo(licensePropertiesPanel, "dock north");

        labelBuilder.withText("Status:").addTo(licensePropertiesPanel);
        labelBuilder.withText(expired ? "Expired" : "Active").addTo(licensePropertiesPanel);

        labelBuilder.withText("License Type:").addTo(licensePropertiesPanel);
        labelBuilder.withText(getLicenseType()).withIcon(LicenseManagerView.PRO_ICON).withHorizontalTextPosition(SwingConstants.LEFT).addTo(licensePropertiesPanel);

        labelBuilder.withText("License Number:").addTo(licensePropertiesPanel);
        // A read-only, borderless field is used instead of a label so the number can be selected,
        // and its mouse adapter offers copying it.
        licenseNumberTextField = textFieldBuilder.withText(licenseNumber).
                withEditable(false).
                withBorder(BorderFactory.createEmptyBorder()).
                withMouseListener(new LicenseOverview.LicenseNumberMouseAdapter()).
                withToolTipText("Right-click to copy").
                withBackground(DIALOG_BACKGROUND_COLOR).
                addTo(licensePropertiesPanel);

        // The license server row appears only for floating licenses, matching the Check in button
        // in the buttons panel.
        if (licenseManager.isFloatingLicense()) {
            labelBuilder.withText("License server:").addTo(licensePropertiesPanel);
            labelBuilder.withText(licenseManager.getFloatingLicenseServerAddress()).addTo(licensePropertiesPanel);
        }

        labelBuilder.withText("Expiration date:").addTo(licensePropertiesPanel);
        labelBuilder.withText(expirationDateAsString).addTo(licensePropertiesPanel);

        String relatedLicenseMessage = licenseManager.getRelatedLicenseMessage();
        if (StringUtils.hasContent(relatedLicenseMessage)) {
            // The empty label fills the caption cell, indented by 8, so the related message lines
            // up with the value column.
            labelBuilder.withText("").addTo(licensePropertiesPanel, "gapleft 8");
            labelBuilder.withText(relatedLicenseMessage).addTo(licensePropertiesPanel);
        }

        // An invalid license greys out every direct child of the properties panel, title included;
        // nested components are not visited.
        if (!licenseManager.isLicenseValid()) {
            for (Component component : licensePropertiesPanel.getComponents()) {
                component.setEnabled(false);
            }
        }
    }

    private void buildButtonsPanel(JComponent rootPanel, boolean expired) {
        // Added to this panel rather than rootPanel, so the buttons sit outside the root content
        // in the footer area of the outer layout.
        JPanel buttonsPanel = panelBuilder.withPanelStyle(new LeftButtonsPanelStyle()).addTo(rootPanel);

        if (licenseManager.isFloatingLicense()) {
            customButtonBuilder.withButtonStyle(PREFERENCE).
                    withText("Check in...").
                    withActionListener(e -> callbackHolder.onCheckin()).
                    withToolTipText("Release the license to make it available to other users.").
                    addTo(buttonsPanel);
        }

        // The uninstall button exists only for a non-expired, non-floating license; floating
        // licenses get Check in instead.
        if (!expired && !licenseManager.isFloatingLicense()) {
            String text = "";
            String toolTip = "";
            final LicenseProvider licenseServer = licenseInfo.getProvider();
            // There is no default branch, so a provider other than JPROD or SLM gets a button with
            // empty text and tooltip.
            switch (licenseServer) {
                case JPROD:
                    text = "Uninstall license...";
                    toolTip = "Deactivate and export the license file.";
                    break;
                case SLM:
                    // SLM offline license keys are deactivated and returned to the server; other
                    // SLM kinds are simply released.
                    if (getSlmLicenseInfo().getLicense().getKind() == License.LicenseKind.LICENSE_KEY) {
                        text = "Uninstall offline license...";
                        toolTip = "Deactivate the offline license and return it back to the license server.";
                    } else {
                        text = "Release license";
                        toolTip = "Release the license to make it available to other users.";
                    }
                    break;
            }
            uninstallLicenseButton = customButtonBuilder.withButtonStyle(PREFERENCE).
                    withText(text).
                    withToolTipText(toolTip).
                    withActionListener(new LicenseOverview.UninstallButtonListener()).
                    addTo(buttonsPanel);
        }

        installLicenseButton = customButtonBuilder.withButtonStyle(PREFERENCE).
                withText("Install license...").
                withActionListener(new InstallButtonListener()).
                withToolTipText("Install the license to start using the product.").
                addTo(buttonsPanel);
        // Must run after both buttons are created, because for SLM it sets the visibility of both.
        updateInstallButtonState();
    }

    /**
     * Leaves visibility alone when there is no license info or the provider is JPROD. For SLM it
     * shows exactly one of Install and Uninstall: install when the license is invalid, uninstall
     * when it is valid.
     */
    private void updateInstallButtonState() {
        if (licenseInfo == null) {
            return;
        }
        final LicenseProvider licenseProvider = licenseInfo.getProvider();
        if (licenseProvider.equals(LicenseProvider.JPROD)) {
            return;
        }
        final boolean isValidLicense = licenseManager.isLicenseValid();
        installLicenseButton.setVisible(!isValidLicense);
        uninstallLicenseButton.setVisible(isValidLicense);
    }

    protected void build() {
        // For a recently expired license the expiry date and number come from the manager's
        // expired-license record instead of licenseInfo.
        boolean expired = licenseManager.hasProExpiredRecently();
        Date expirationDate = expired ? licenseManager.getExpiredLicenseExpiryDate() : licenseInfo.getExpirationDate();
        String licenseNumber = expired ? licenseManager.getExpiredLicenseNumber() : licenseInfo.getLicenseId();
        // A missing date shows as an empty string rather than failing in formatDate.
        String expirationDateAsString = expirationDate != null ? formatDate(expirationDate) : "";
        // 365 keeps the days-left test above the 30-day threshold, so for an expired license only
        // the expired flag drives the notification choice.
        long daysUntilExpiration = expired ? 365 : getDaysUntilExpiration(licenseInfo);
        JPanelStyle panelStyle = getRootPanelStyle(expired, daysUntilExpiration);

        // The root style is chosen before any children are added because it decides whether a
        // header slot exists for the notification strip.
        JPanel rootPanel = panelBuilder.withPanelStyle(panelStyle).addTo(this);
        buildNotificationPanel(rootPanel, expired, daysUntilExpiration);
        buildLicensePropertiesPanel(rootPanel, expired, expirationDateAsString, licenseNumber);
        buildButtonsPanel(this, expired);
    }

    @Override
    public void release() {
        // After this call the three handlers stop firing; the panel is not rebuilt.
        EventBus.getEventBus().unregister(this);
    }

    /**
     * All three handlers do the same work: they pass the message through the module-name filter in
     * updateLicenseInformation.
     */
    @Handler
    public void handleLicenseLost(LicenseLostMessage message) {
        updateLicenseInformation(message);
    }

    @Handler
    public void handleLicenseUpdate(LicenseUpdatedMessage message) {
        updateLicenseInformation(message);
    }

    @Handler
    public void handleReserveLicenseInstalled(ReserveLicenseInstalledMessage message) {
        updateLicenseInformation(message);
    }

    /**
     * Runs when BUY RENEWAL is clicked: logs the click and starts the buy action for the manager's
     * licensed module, passing null as the first argument.
     */
    static class OpenWebPageActionListener implements Runnable {

        private final LicenseManagerService licenseManager;
        private final BuyLicenseAction buyLicenseAction;

        OpenWebPageActionListener(LicenseManagerService licenseManager, BuyLicenseAction buyLicenseAction) {
            this.licenseManager = licenseManager;
            this.buyLicenseAction = buyLicenseAction;
        }

        @Override
        public void run() {
            log.debug(LOG_BUTTON_CLICK_RENEW_LICENSE);
            buyLicenseAction.perform(null, licenseManager.getLicensedModule());
        }
    }

    /**
     * Runs when NOTIFY PURCHASER is clicked and builds a one-item list describing this module's
     * license for the email action.
     */
    static class OpenEmailActionListener implements Runnable {

        private final LicenseManagerService licenseManager;
        private final ModuleLicenseInfo licenseInfo;
        private final ComposeEmailAction composeEmailAction;
        private final String sourceToTrack;

        OpenEmailActionListener(LicenseManagerService licenseManager, ComposeEmailAction composeEmailAction, String sourceToTrack) {
            this.licenseManager = licenseManager;
            // The license info is captured when the listener is created, so a later click still
            // uses that earlier snapshot.
            this.licenseInfo = licenseManager.getLicenseInfo();
            this.composeEmailAction = composeEmailAction;
            this.sourceToTrack = sourceToTrack;
        }

        @Override
        public void run() {
            log.debug(LOG_BUTTON_CLICK_SEND_EMAIL);
            List<LicenseExpirationStruct> list = new LinkedList<>();

            // Without license info the email gets -1 days and an empty license id instead of
            // failing.
            long daysUntilExpiration = -1;
            String licenseId = "";
            if (licenseInfo != null) {
                daysUntilExpiration = getDaysUntilExpiration(licenseInfo);
                licenseId = licenseInfo.getLicenseId();
            }
            list.add(new LicenseExpirationStruct(licenseManager.getLicensedModule(), daysUntilExpiration, true, licenseId));

            composeEmailAction.perform(null, list);
            // Tracked only after the email action returns, tagged with the source string passed
            // in, "LicenseOverview" here.
            Analytics.trackAction(ReadyApiActions.OPEN_EMAIL_CLIENT, "Source", sourceToTrack);
        }
    }

    /**
     * Checks for the popup trigger on both press and release because platforms differ in which
     * event counts as the popup trigger; non-trigger events are ignored.
     */
    class LicenseNumberMouseAdapter extends MouseAdapter {

        private void showPopup(MouseEvent e) {
            if (!e.isPopupTrigger()) {
                return;
            }
            // The field stays highlighted while the menu is open and the listener restores the
            // background when the menu hides.
            licenseNumberTextField.setBackground(GlobalStyles.ComboBox.SELECTED_COLOR);
            JPopupMenu menu = new JPopupMenu();
            menu.addPopupMenuListener(new PopupMenuListenerAdapter() {
                @Override
                public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                    licenseNumberTextField.setBackground(GlobalStyles.Common.BACKGROUND_COLOR);
                }
            });

            JMenuItem menuItem = new JMenuItem("Copy to Clipboard", KeyEvent.VK_C);
            menuItem.addActionListener(action -> {
                // Reads the field text when the item is clicked, so the copied value is whatever
                // the field shows at that moment.
                StringSelection stringSelection = new StringSelection(licenseNumberTextField.getText());
                Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
                clpbrd.setContents(stringSelection, null);
            });

            menu.add(menuItem);
            menu.show(e.getComponent(), e.getX(), e.getY());
        }

        @Override
        public void mousePressed(MouseEvent e) {
            showPopup(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            showPopup(e);
        }
    }

    /**
     * JPROD licenses go to the export view and SLM licenses are released through the callback
     * holder; then Install and Uninstall are swapped for SLM. The provider is read from the
     * licenseInfo snapshot.
     */
    private class UninstallButtonListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            final LicenseProvider licenseServer = licenseInfo.getProvider();
            switch (licenseServer) {
                case JPROD:
                    callbackHolder.showExport();
                    break;
                case SLM:
                    callbackHolder.releaseSlmLicense();
                    break;
            }
            updateInstallButtonState();
        }
    }

    private class InstallButtonListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Opens the add-license view, then updates button visibility using the manager's
            // current validity.
            callbackHolder.showAddNewLicense();
            updateInstallButtonState();
        }
    }
}
