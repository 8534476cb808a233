/*
 * Shows the module's trial license: a notification strip, a properties grid and an "Install
 * license..." button below them. The license info is fetched once in the constructor, and build()
 * derives the expiration text, the license id and the remaining days from it. The view never
 * refreshes itself; when a license lost or updated message names its module, it asks the callback
 * holder to show the current license instead. Event-bus registration in the constructor is paired
 * with release(). The license number field has a right-click popup that copies the id to the
 * system clipboard.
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
import com.welvitro.ready.license.util.LicenseUtil;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.ui.style.links.ColoredFlatButton;
import com.welvitro.ready.ui.swing.JButtonBuilder;
import com.welvitro.ready.ui.swing.JLabelBuilder;
import com.welvitro.ready.ui.swing.JPanelBuilder;
import com.welvitro.ready.ui.swing.JTextFieldBuilder;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.PopupMenuEvent;

import net.engio.mbassy.listener.Handler;

/**
 * View that shows information about the trial license.
 */
public class TrialLicenseView extends JPanel implements Releasable {
    private LicenseManagerViewHandler callbackHolder;
    /**
     * Snapshot taken in the constructor; read by build() and later by the clipboard menu item.
     */
    private ModuleLicenseInfo licenseInfo;
    private LicenseManagerService licenseManager;
    private BuyLicenseAction buyLicenseAction;
    private ComposeEmailAction composeEmailAction;

    private JPanelBuilder panelBuilder = new JPanelBuilder();
    private JLabelBuilder labelBuilder = new JLabelBuilder();
    private JButtonBuilder buttonBuilder = new JButtonBuilder();
    private JTextFieldBuilder textFieldBuilder = new JTextFieldBuilder();

    /**
     * Kept so that the popup can highlight this field and then restore its background.
     */
    private JTextField licenseNumberTextField;

    public TrialLicenseView(LicenseManagerService licenseManager,
                            LicenseManagerViewHandler callbackHolder,
                            BuyLicenseAction buyLicenseAction,
                            ComposeEmailAction composeEmailAction) {
        this.buyLicenseAction = buyLicenseAction;
        this.composeEmailAction = composeEmailAction;
        this.licenseManager = licenseManager;
        // Must be set before build(), which reads the expiration date, id and day count from it.
        this.licenseInfo = this.licenseManager.getLicenseInfo();

        this.callbackHolder = callbackHolder;

        EventBus.getEventBus().register(this);

        setLayout(new LicenseStyles.PanelWithFooterStyle().layout);
        setBackground(GlobalStyles.defaultPanelBackgroundColor());

        build();
    }

    private void updateLicenseInformation(LicenseMessage licenseMessage) {
        // Unlike NoLicenseView, the module is looked up from the manager again for each message.
        if (LicenseUtil.nameMatchesModule(licenseMessage.getLicensedModuleName(), licenseManager.getLicensedModule())) {
            callbackHolder.showCurrentLicense();
        }
    }

    private void addBuyRenewButtons(JPanel container) {
        // Both buttons use listeners from LicenseOverview; the email listener also gets this
        // class's simple name.
        container.add(new ColoredFlatButton("BUY RENEWAL",
                new LicenseOverview.OpenWebPageActionListener(licenseManager, buyLicenseAction),
                GlobalStyles.buttonBackgroundColor()));

        // The same flat-button style as BUY RENEWAL, but this button opens an email through
        // composeEmailAction.
        container.add(new ColoredFlatButton("NOTIFY PURCHASER",
                new LicenseOverview.OpenEmailActionListener(licenseManager, composeEmailAction, TrialLicenseView.class.getSimpleName()),
                GlobalStyles.buttonBackgroundColor()));
    }

    private void buildNotificationPanel(JComponent tabPanel, long daysLeft) {
        JPanel notificationPanel = panelBuilder
                .withPanelStyle(new LicenseStyles.NotificationPanelStyle())
                .addTo(tabPanel);

        // check if reserve license exists and display info when it will be activated.
        if (licenseManager.reserveLicenseExists()) {
            // When a reserve license exists, only its start date is shown, with no countdown and
            // no buttons.
            String reserveLicenseDate = DateUtil.formatDate(licenseManager.getReservedLicenseStartDate());
            String information = String.format("The renewal license is installed and will be activated on %s", reserveLicenseDate);

            labelBuilder.withText(information).addTo(notificationPanel);
        } else {
            // The count is cast to int only to choose the word form; the message prints the long
            // value.
            String daysText = StringUtils.maybePlural("day", (int)daysLeft);
            String message = String.format("<html>The trial license expires in <span style='color: #ff6805'>%s %s</html>",
                    daysLeft, daysText);

            labelBuilder.withText(message).withFont(GlobalStyles.titleFont()).addTo(notificationPanel);
            // A blank label in the title font with an 8-pixel right inset, used as a spacer before
            // the buttons.
            labelBuilder.withText("   ").withFont(GlobalStyles.titleFont())
                    .withBorder(new EmptyBorder(0, 0, 0, 8))
                    .addTo(notificationPanel);
            // Renewal buttons appear only in the countdown branch.
            addBuyRenewButtons(notificationPanel);
        }
    }

    private void buildLicensePropertiesPanel(JComponent tabPanel, String licenseExpirationDate, String licenseId) {
        JPanel propertiesPanel = panelBuilder.withPanelStyle(new LicenseStyles.LicensePropertiesPanelStyle())
                .addTo(tabPanel);

        // line 1: name of the module
        labelBuilder.withText(licenseManager.getOriginLicensedModule().getModernName())
                .withFont(GlobalStyles.titleFont())
                .withBorder(new EmptyBorder(8, 8, 8, 8))
                .addTo(propertiesPanel, "dock north");

        // line 2: license status
        labelBuilder.withText("Status:")
                .addTo(propertiesPanel);
        // Computed again here with the same call build() uses, rather than being passed in.
        long days = LicenseUtil.getDaysUntilExpiration(licenseInfo);
        String daysText = StringUtils.maybePlural("day", (int)days);
        String expires = String.format("Expires in %s %s", days, daysText);
        labelBuilder.withText(expires)
                .addTo(propertiesPanel);

        // line 3: license type
        labelBuilder.withText("License Type:").addTo(propertiesPanel);
        labelBuilder.withText(LicenseType.TRIAL.getLicenseTypeName())
                .withIcon(LicenseManagerView.PRO_ICON).withHorizontalTextPosition(SwingConstants.LEFT)
                .addTo(propertiesPanel);

        // line 4: license number
        labelBuilder.withText("License Number:").addTo(propertiesPanel);
        // Read-only and borderless on a white background, so it looks like a label; copying goes
        // through the popup.
        licenseNumberTextField = textFieldBuilder.withText(licenseId)
                .withEditable(false)
                .withBackground(Color.WHITE)
                .withBorder(BorderFactory.createEmptyBorder())
                .withMouseListener(new LicenseNumberMouseAdapter())
                .withToolTipText("Right-click to copy")
                .addTo(propertiesPanel);

        // line 5: license expiration date
        labelBuilder.withText("Expiration date:").addTo(propertiesPanel);
        // Shows an empty string when the license has no expiration date (see build()).
        labelBuilder.withText(licenseExpirationDate).addTo(propertiesPanel);

        String relatedLicenseMessage = licenseManager.getRelatedLicenseMessage();

        // This row is added only for a non-blank message; the empty cell before it keeps the
        // message in the value column.
        if (StringUtils.hasContent(relatedLicenseMessage)) {
            // line 6: empty cell
            labelBuilder.withText("").addTo(propertiesPanel, "gapleft 8");
            // line 6: related license message
            labelBuilder.withText(relatedLicenseMessage).addTo(propertiesPanel);
        }
    }

    private void buildButtonsPanel(JComponent tabPanel) {
        // Added to the view itself, not to the header panel, so the button sits below the tab
        // content.
        JPanel buttonsPanel = panelBuilder.withPanelStyle(new LicenseStyles.LeftButtonsPanelStyle())
                .addTo(tabPanel);
        buttonBuilder.withText("Install license...")
                .withActionListener(event -> callbackHolder.showAddNewLicense())
                .addTo(buttonsPanel);
    }

    private void build() {
        Date expirationDate = licenseInfo.getExpirationDate();
        // Empty default, so a null expiration date shows as a blank value instead of failing in
        // formatDate.
        String licenseExpirationDate = "";
        if (expirationDate != null) {
            licenseExpirationDate = DateUtil.formatDate(expirationDate);
        }
        String licenseId = licenseInfo.getLicenseId();
        long daysLeft = LicenseUtil.getDaysUntilExpiration(licenseInfo);

        LicenseStyles.PanelWithHeaderStyle layoutPanel = new LicenseStyles.PanelWithHeaderStyle();
        // The header-style panel holds the notification strip and the properties grid;
        // buildButtonsPanel adds to this view directly.
        JPanel tabPanel = panelBuilder.withPanelStyle(layoutPanel).addTo(this);

        buildNotificationPanel(tabPanel, daysLeft);
        buildLicensePropertiesPanel(tabPanel, licenseExpirationDate, licenseId);
        buildButtonsPanel(this);
    }

    // //////////////////////////// event handling ///////////////////////////////////

    @Override
    public void release() {
        EventBus.getEventBus().unregister(this);
    }

    @Handler
    public void handleLicenseLost(LicenseLostMessage licenseLostMessage) {
        updateLicenseInformation(licenseLostMessage);
    }

    @Handler
    public void handleLicenseUpdate(LicenseUpdatedMessage licenseUpdatedMessage) {
        updateLicenseInformation(licenseUpdatedMessage);
    }

    // /////////////////////////////////// helper classes /////////////////////////////

    class LicenseNumberMouseAdapter extends MouseAdapter {
        private void showPopup(MouseEvent e) {
            // Only the platform's popup trigger opens the menu; every other press or release is
            // ignored.
            if (!e.isPopupTrigger()) {
                return;
            }

            // The field is highlighted while the menu is open and reset to the common background
            // once the menu closes.
            licenseNumberTextField.setBackground(GlobalStyles.ComboBox.SELECTED_COLOR);
            // A new menu and listener are created for each trigger.
            JPopupMenu popupMenu = new JPopupMenu();
            popupMenu.addPopupMenuListener(new PopupMenuListenerAdapter() {
                @Override
                public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
                    licenseNumberTextField.setBackground(GlobalStyles.Common.BACKGROUND_COLOR);
                }
            });

            // C is the menu item's mnemonic.
            JMenuItem menuItem = new JMenuItem("Copy to Clipboard", KeyEvent.VK_C);
            menuItem.addActionListener(event -> {
                // Copies the id from licenseInfo at click time, not the text shown in the field.
                StringSelection stringSelection = new StringSelection(licenseInfo.getLicenseId());
                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                clipboard.setContents(stringSelection, null);
            });

            popupMenu.add(menuItem);
            // Opens at the click point, in the coordinates of the clicked component.
            popupMenu.show(e.getComponent(), e.getX(), e.getY());
        }

        /**
         * Both press and release are checked because Swing platforms differ in which of the two
         * events is the popup trigger.
         */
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
