/*
 * Shows a Swing panel describing one module's trial license and keeps it in step with license
 * events. The constructor reads the license info once, registers the panel on the global event
 * bus, and then builds the content: a header panel with a notification strip and a property list,
 * followed by an install button placed directly on this panel. The license-lost and
 * license-updated handlers both ask the view handler to show the current license, but only when
 * the event names this view's module. release undoes the bus registration made in the constructor.
 */
package com.welvitro.ready.license.ui.views;

import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.support.DateUtil;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.swing.PopupMenuListenerAdapter;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.license.LicenseType;
import com.welvitro.ready.license.ModuleLicenseInfo;
import com.welvitro.ready.license.action.BuyLicenseAction;
import com.welvitro.ready.license.action.ComposeEmailAction;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.events.LicenseLostMessage;
import com.welvitro.ready.license.events.LicenseMessage;
import com.welvitro.ready.license.events.LicenseUpdatedMessage;
import com.welvitro.ready.license.ui.LicenseManagerView;
import com.welvitro.ready.license.ui.callback.LicenseManagerViewHandler;
import com.welvitro.ready.license.ui.swing.CustomBuilderBasedPanel;
import com.welvitro.ready.license.util.LicenseUtil;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.ui.style.GlobalStyles.ComboBox;
import com.welvitro.ready.ui.style.GlobalStyles.Common;
import com.welvitro.ready.ui.style.links.ColoredFlatButton;
import com.welvitro.soapui.ui.components.buttons.ButtonStyle;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.PopupMenuEvent;

import net.engio.mbassy.listener.Handler;

import static javax.swing.SwingConstants.LEFT;

public class TrialLicenseView extends CustomBuilderBasedPanel implements Releasable {
    private final LicenseManagerService licenseManager;
    private final BuyLicenseAction buyLicenseAction;
    private final ComposeEmailAction composeEmailAction;
    private final LicenseManagerViewHandler callbackHolder;
    /**
     * Fetched once in the constructor and never refreshed; requireNonNull there makes construction
     * fail with NullPointerException when the manager has no license info, so every build step can
     * dereference it.
     */
    @Nonnull
    private final ModuleLicenseInfo licenseInfo;
    /**
     * Assigned while the property list is built and read by the popup adapter to highlight the
     * field; it stays null until that build step has run.
     */
    private JTextField licenseNumberTextField;

    public TrialLicenseView(final LicenseManagerService licenseManager, final LicenseManagerViewHandler callbackHolder, final BuyLicenseAction buyLicenseAction,
                            final ComposeEmailAction composeEmailAction) {
        this.buyLicenseAction = buyLicenseAction;
        this.composeEmailAction = composeEmailAction;
        this.licenseManager = licenseManager;
        this.licenseInfo = Objects.requireNonNull(this.licenseManager.getLicenseInfo());
        this.callbackHolder = callbackHolder;

        // Registering before building lets the @Handler methods below receive license messages for
        // as long as the panel stays registered.
        EventBus.getEventBus().register(this);

        setLayout(new LicenseStyles.PanelWithFooterStyle().layout);
        setBackground(GlobalStyles.defaultPanelBackgroundColor());
        doBuild();
    }

    private void updateLicenseInformation(final LicenseMessage message) {
        // Events for other modules are ignored; only a name match makes the view handler show the
        // current license.
        if (LicenseUtil.nameMatchesModule(message.getLicensedModuleName(), licenseManager.getLicensedModule())) {
            callbackHolder.showCurrentLicense();
        }
    }

    private void addBuyRenewButtons(final JPanel footerPanel) {
        // Both buttons delegate to listener classes in LicenseOverview, which receive the license
        // manager and the matching buy or email action.
        final Component buyRenewal = new ColoredFlatButton("BUY RENEWAL", new LicenseOverview.OpenWebPageActionListener(licenseManager, buyLicenseAction));
        footerPanel.add(buyRenewal);
        final Component notifyPurchaser = new ColoredFlatButton("NOTIFY PURCHASER", new LicenseOverview.OpenEmailActionListener(licenseManager, composeEmailAction,
                "TrialLicenseView"));
        footerPanel.add(notifyPurchaser);
    }

    private void buildNotificationPanel(final JComponent targetPanel, final long daysUntilExpiration) {
        final JPanel notificationPanel = panelBuilder //
                .withPanelStyle(new LicenseStyles.NotificationPanelStyle()) //
                .addTo(targetPanel);

        // With a renewal license already reserved, the strip only states its activation date and
        // offers no buy or notify buttons; otherwise it shows the remaining days and both buttons.
        if (licenseManager.reserveLicenseExists()) {
            final String startDate = DateUtil.formatDate(licenseManager.getReservedLicenseStartDate());
            final String notification = String.format("The renewal license is installed and will be activated on %s", startDate);

            labelBuilder //
                    .withText(notification) //
                    .addTo(notificationPanel);

        } else {
            // The long day count is cast to int only to choose the singular or plural word; the
            // number itself is printed as a long, so a count of 3 prints "3" followed by the word
            // chosen for 3.
            final String daysPlural = StringUtils.maybePlural("day", (int) daysUntilExpiration);
            final String notification = String.format("<html>The trial license expires in <span style='color: #ff6805'>%s %s</html>", daysUntilExpiration, daysPlural);
            labelBuilder //
                    .withText(notification) //
                    .withFont(GlobalStyles.titleFont()) //
                    .addTo(notificationPanel);

            // A blank label in the title font with an 8-pixel right border acts as a spacer
            // between the message and the buttons.
            labelBuilder //
                    .withText("   ") //
                    .withFont(GlobalStyles.titleFont()) //
                    .withBorder(new EmptyBorder(0, 0, 0, 8)) //
                    .addTo(notificationPanel);

            addBuyRenewButtons(notificationPanel);
        }
    }

    private void buildLicensePropertiesPanel(final JComponent targetPanel, final String expirationDate, final String licenseNumber) {
        final JPanel licensePropertiesPanel = panelBuilder //
                .withPanelStyle(new LicenseStyles.LicensePropertiesPanelStyle()) //
                .addTo(targetPanel);

        // The module's display name heads the list, docked to the top by the layout constraint;
        // the labels after it are added in caption and value pairs.
        labelBuilder.withText(licenseManager.getOriginLicensedModule().getModernName()) //
                .withFont(GlobalStyles.titleFont()) //
                .withBorder(new EmptyBorder(8, 8, 8, 8)).addTo(licensePropertiesPanel, "dock north");

        labelBuilder.withText("Status:") //
                .addTo(licensePropertiesPanel);

        // Recomputed from the same license info that build uses, so the status line and the
        // notification strip show the same count.
        final long daysUntilExpiration = LicenseUtil.getDaysUntilExpiration(licenseInfo);
        final String status = String.format("Expires in %s %s", daysUntilExpiration, StringUtils.maybePlural("day", (int) daysUntilExpiration));
        labelBuilder //
                .withText(status) //
                .addTo(licensePropertiesPanel);

        labelBuilder.withText("License Type:") //
                .addTo(licensePropertiesPanel);
        labelBuilder.withText(LicenseType.TRIAL.getLicenseTypeName()) //
                .withIcon(LicenseManagerView.PRO_ICON) //
                .withHorizontalTextPosition(LEFT) //
                .addTo(licensePropertiesPanel);

        labelBuilder.withText("License Number:").addTo(licensePropertiesPanel);
        // Read-only, transparent and borderless, the field looks like a label but still lets the
        // number be selected, and its mouse adapter adds a right-click copy menu.
        licenseNumberTextField = textFieldBuilder. //
                withText(licenseNumber). //
                withEditable(false).withOpaque(false). //
                withBorder(BorderFactory.createEmptyBorder()). //
                withMouseListener(new LicenseNumberMouseAdapter()). //
                withToolTipText("Right-click to copy").addTo(licensePropertiesPanel);

        labelBuilder.withText("Expiration date:") //
                .addTo(licensePropertiesPanel);
        labelBuilder.withText(expirationDate).addTo(licensePropertiesPanel);

        final String relatedLicenseMessage = licenseManager.getRelatedLicenseMessage();
        // The related-license message is optional: null or content-less text adds nothing;
        // otherwise an empty spacer label with a left gap comes before it.
        if (StringUtils.hasContent(relatedLicenseMessage)) {
            // small gap between two sections
            labelBuilder.withText("").addTo(licensePropertiesPanel, "gapleft 8");

            labelBuilder.withText(relatedLicenseMessage).addTo(licensePropertiesPanel);
        }
    }

    private void buildButtonsPanel(final JComponent targetPanel) {
        // The button panel goes into this outer panel rather than the header panel, so this
        // panel's footer-style layout places it.
        final JPanel buttonsPanel = panelBuilder //
                .withPanelStyle(new LicenseStyles.LeftButtonsPanelStyle()) //
                .addTo(targetPanel);

        // The button only asks the view handler to show the add-license view; no license work
        // happens here.
        customButtonBuilder //
                .withButtonStyle(ButtonStyle.PREFERENCE) //
                .withText("Install license...") //
                .withActionListener(e -> callbackHolder.showAddNewLicense()) //
                .withToolTipText("Install the license to start using the product.") //
                .addTo(buttonsPanel);
    }

    @Override
    protected void build() {
        // A missing expiration date is shown as an empty string instead of being passed to the
        // date formatter; the day count is computed either way.
        final Date expirationDate = licenseInfo.getExpirationDate();
        final String expirationDateStr = expirationDate != null ? DateUtil.formatDate(expirationDate) : "";
        final String licenseNumber = licenseInfo.getLicenseId();
        final long daysUntilExpiration = LicenseUtil.getDaysUntilExpiration(licenseInfo);

        // The notification strip is added to the header panel before the property list, and the
        // buttons go last, directly onto this panel.
        final JPanel mainPanel = panelBuilder //
                .withPanelStyle(new LicenseStyles.PanelWithHeaderStyle()) //
                .addTo(this);
        mainPanel.setBackground(Common.ALTERNATIVE_BACKGROUND_COLOR);

        buildNotificationPanel(mainPanel, daysUntilExpiration);

        buildLicensePropertiesPanel(mainPanel, expirationDateStr, licenseNumber);

        buildButtonsPanel(this);
    }

    @Override
    public void release() {
        EventBus.getEventBus().unregister(this);
    }

    @Handler
    public void handleLicenseLost(LicenseLostMessage message) {
        updateLicenseInformation(message);
    }

    @Handler
    public void handleLicenseUpdate(LicenseUpdatedMessage message) {
        updateLicenseInformation(message);
    }

    /**
     * Shows a one-item copy menu on the platform's popup gesture and highlights the license number
     * field while the menu is open.
     */
    class LicenseNumberMouseAdapter extends MouseAdapter {

        private void showPopup(final MouseEvent e) {
            // Presses and releases both arrive here because platforms differ in which of the two
            // is the popup trigger; non-trigger events are ignored.
            if (!e.isPopupTrigger()) {
                return;
            }

            licenseNumberTextField.setBackground(ComboBox.SELECTED_COLOR);

            final JPopupMenu popupMenu = new JPopupMenu();
            // Restores the normal background when the menu closes, whether an item was chosen or
            // the menu was dismissed.
            popupMenu.addPopupMenuListener(new PopupMenuListenerAdapter() {
                @Override
                public void popupMenuWillBecomeInvisible(final PopupMenuEvent popupEvent) {
                    licenseNumberTextField.setBackground(Common.BACKGROUND_COLOR);
                }
            });

            final JMenuItem copyToClipboard = new JMenuItem("Copy to Clipboard", 'C');
            copyToClipboard.addActionListener(actionEvent -> {
                // Copies the license ID from the license info rather than the field text; a null
                // owner means no notice is wanted when the clipboard contents are later replaced.
                final StringSelection stringSelection = new StringSelection(licenseInfo.getLicenseId());
                final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                clipboard.setContents(stringSelection, null);
            });
            popupMenu.add(copyToClipboard);

            popupMenu.show(e.getComponent(), e.getX(), e.getY());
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
}
