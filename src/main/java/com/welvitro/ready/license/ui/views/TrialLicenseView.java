/*
 * Shows a trial license for one licensed module as a Swing panel: a notification strip with the
 * days left plus buy and notify buttons, a grid of license properties, and install or uninstall
 * buttons. The constructor reads the license info and module from the service once, registers with
 * the event bus and sets the layout before building. build adds the notification and properties
 * panels to a root panel and the buttons panel to this view itself. License lost or updated
 * messages for this module ask the callback holder to show the current license, and release must
 * be called to leave the event bus.
 */
package com.welvitro.ready.license.ui.views;

import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.support.DateUtil;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.swing.PopupMenuListenerAdapter;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.license.LicenseType;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.events.LicenseLostMessage;
import com.welvitro.ready.license.events.LicenseMessage;
import com.welvitro.ready.license.events.LicenseUpdatedMessage;
import com.welvitro.ready.license.slm.LicenseManagerService;
import com.welvitro.ready.license.slm.ModuleLicenseInfo;
import com.welvitro.ready.license.ui.LicenseManagerView;
import com.welvitro.ready.license.ui.action.BuyLicenseAction;
import com.welvitro.ready.license.ui.action.ComposeEmailAction;
import com.welvitro.ready.license.ui.callback.LicenseManagerViewHandler;
import com.welvitro.ready.license.util.LicenseUtil;
import com.welvitro.ready.ui.components.designkit.buttons.SBButtonBuilder;
import com.welvitro.ready.ui.components.designkit.labels.LabelSize;
import com.welvitro.ready.ui.components.designkit.labels.SBLabel;
import com.welvitro.ready.ui.components.designkit.labels.SBLabelFactory;
import com.welvitro.ready.ui.components.designkit.labels.SBMultilineLabel;
import com.welvitro.ready.ui.components.designkit.labels.SBMultilineLabelFactory;
import com.welvitro.ready.ui.components.designkit.status.SBStatusLabel;
import com.welvitro.ready.ui.components.designkit.status.StatusEmphasis;
import com.welvitro.ready.ui.components.designkit.status.StatusState;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.ui.swing.BuilderBasedPanel;
import com.welvitro.ready.ui.swing.style.JPanelStyle;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.annotation.Nonnull;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.PopupMenuEvent;

import net.engio.mbassy.listener.Handler;

/**
 * Implements Releasable so that whoever owns the view can unregister it from the event bus once
 * the view is discarded.
 */
public class TrialLicenseView extends BuilderBasedPanel implements Releasable {
	private final BuyLicenseAction buyLicenseAction;
	private final ComposeEmailAction composeEmailAction;
	/**
	 * Target of every navigation request this view makes: showing the current license, adding a
	 * new license and releasing the SLM license.
	 */
	private final LicenseManagerViewHandler callbackHolder;
	/**
	 * A snapshot taken in the constructor; license events never change this field, they only ask
	 * callbackHolder to show the current license.
	 */
	@Nonnull
	private final ModuleLicenseInfo licenseInfo;
	private final LicensedModule licensedModule;
	private final LicenseManagerService licenseManagerService;
	/**
	 * Assigned in buildLicensePropertiesPanel; the popup handler highlights it and restores its
	 * background.
	 */
	private SBMultilineLabel licenseNumberTextField;
	/**
	 * Stays null when the trial had already expired at build time, so every use must check for
	 * null.
	 */
	private JButton uninstallLicenseButton;
	private JButton installLicenseButton;

	public TrialLicenseView(LicenseManagerService licenseManagerService, LicenseManagerViewHandler callbackHolder,
							BuyLicenseAction buyLicenseAction, ComposeEmailAction composeEmailAction) {
		this.buyLicenseAction = buyLicenseAction;
		this.composeEmailAction = composeEmailAction;

		this.callbackHolder = callbackHolder;
		// Info and module are read once here, so later changes in the service are not reflected in
		// this view.
		licenseInfo = licenseManagerService.getLicenseInfo();
		licensedModule = licenseManagerService.getLicensedModule();
		this.licenseManagerService = licenseManagerService;

		// Registering here means the handlers can fire as soon as construction finishes; release
		// undoes it.
		EventBus.getEventBus().register(this);

		// The layout is set before doBuild so that the panels added during building are placed by
		// it.
		setLayout(new LicenseStyles.PanelWithFooterStyle().layout);

		doBuild();
	}

	private void updateLicenseInformation(LicenseMessage message) {
		// Messages are matched to this view by module name, so events about other modules are
		// ignored.
		if (LicenseUtil.nameMatchesModule(message.getLicensedModuleName(), licensedModule)) {
			this.callbackHolder.showCurrentLicense();
		}
	}

	private void addBuyRenewButtons(JPanel parent) {
		JButton buyButton = SBButtonBuilder.createPrimaryButton()
				.setText("BUY RENEWAL").build();
		// A new listener object is created and run on each click rather than being kept between
		// clicks.
		buyButton.addActionListener(e -> new LicenseOverview.OpenWebPageActionListener(buyLicenseAction,
				licenseManagerService).run());
		parent.add(buyButton);

		JButton notifyButton = SBButtonBuilder.createPrimaryButton()
				.setText("NOTIFY PURCHASER").build();
		notifyButton.addActionListener(e -> new LicenseOverview.OpenEmailActionListener(licenseManagerService,
				composeEmailAction, "TrialLicenseView").run());
		parent.add(notifyButton);
	}

	private void buildNotificationPanel(JComponent parent, long daysLeft) {
		JPanel panel = (JPanel) panelBuilder.
				withPanelStyle(new LicenseStyles.NotificationPanelStyle())
				.addTo(parent);

		// The day count is narrowed to int only to choose the word form, while the label still
		// prints the full long value.
		String properlyEndedDays = StringUtils.maybePlural("day", (int) daysLeft);

		SBLabel headerLabel = SBLabelFactory
				.createDefaultLabelNoUppercase("The trial license expires in")
				.labelSize(LabelSize.H4)
				.build();
		panel.add(headerLabel);

		SBStatusLabel statusLabel = createStatusLabel(daysLeft, properlyEndedDays);

		panel.add(statusLabel);

		addBuyRenewButtons(panel);
	}

	private static SBStatusLabel createStatusLabel(long daysLeft, String properlyEndedDays) {
		// Renders as "<count> <word>" with no icon, in the pending state at low emphasis.
		SBStatusLabel statusLabel = new SBStatusLabel(
				String.format("%d %s", daysLeft, properlyEndedDays),
				null,
				StatusState.PENDING,
				StatusEmphasis.LOW);
		// An 18-point font and 24 pixels of right padding make the count stand out next to the
		// header.
		statusLabel.setFont(statusLabel.getFont().deriveFont(18.0f));
		statusLabel.setBorder(new EmptyBorder(0, 0, 0, 24));
		return statusLabel;
	}

	private void buildLicensePropertiesPanel(JComponent parent, String expirationDate, String licenseId,
											 String maxVUs) {
		JPanel panel = (JPanel) panelBuilder
				.withPanelStyle(new LicenseStyles.LicensePropertiesPanelStyle())
				.addTo(parent);

		SBLabel moduleTitleLabel = SBLabelFactory
				.createDefaultLabelNoUppercase(licensedModule.getModernName())
				.labelSize(LabelSize.H4)
				.build();
		moduleTitleLabel.setBorder(new EmptyBorder(8, 8, 8, 8));
		// "dock north" is a layout constraint that pins the module title above the caption and
		// value rows.
		panel.add(moduleTitleLabel, "dock north");

		// From here on labels are added in caption and value pairs, which the properties panel
		// style lays out as a two-column grid.
		panel.add(SBLabelFactory
								.createDefaultLabelNoUppercase("Status:")
								.build());
		// The days are computed again here instead of being passed in, using the same call that
		// build uses.
		long daysLeft = LicenseUtil.getDaysUntilExpiration(this.licenseInfo);
		String properlyEndedDays = StringUtils.maybePlural("day", (int) daysLeft);
		// %s prints the long in decimal, so 3 days left gives "Expires in 3" followed by the word
		// from maybePlural.
		String statusText = String.format("Expires in %s %s", daysLeft, properlyEndedDays);
		panel.add(SBLabelFactory
									.createDefaultLabelNoUppercase(statusText)
									.build());

		panel.add(SBLabelFactory
								.createDefaultLabelNoUppercase("License Type:")
								.build());
		SBLabel licenseTypeLabel = SBLabelFactory
				.createLabelWithIcon(LicenseManagerView.PRO_ICON)
				.text(LicenseType.TRIAL.getLicenseTypeName())
				.labelSize(LabelSize.H6)
				.build();
		licenseTypeLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		panel.add(licenseTypeLabel);

		panel.add(SBLabelFactory
								.createDefaultLabelNoUppercase("License Number:")
								.build());
		licenseNumberTextField = SBMultilineLabelFactory
				.createDefaultMultilineLabel(licenseId)
				.build();
		// Shown as fixed, transparent, non-editable text; copying goes through the right-click
		// popup instead.
		licenseNumberTextField.setLineWrap(false);
		licenseNumberTextField.setEditable(false);
		licenseNumberTextField.setOpaque(false);
		licenseNumberTextField.addMouseListener(new LicenseNumberMouseAdapter());
		licenseNumberTextField.setToolTipText("Right-click to copy");

		panel.add(licenseNumberTextField);

		// The maximum VU row appears only for the LoadUI module, even though maxVUs is passed in
		// for every module.
		if (this.licensedModule == LicensedModule.LoadUI) {
			panel.add(SBLabelFactory
									.createDefaultLabelNoUppercase("Maximum VUs:")
									.build());

			SBLabel maxVUsLabel = SBLabelFactory
					.createDefaultLabelNoUppercase(maxVUs)
					.build();
			maxVUsLabel.setBorder(BorderFactory.createEmptyBorder());
			maxVUsLabel.setBackground(GlobalStyles.Dialog.DIALOG_BACKGROUND_COLOR);

			panel.add(maxVUsLabel);
		}

		panel.add(SBLabelFactory
								.createDefaultLabelNoUppercase("Expiration date:")
								.build());
		panel.add(SBLabelFactory
								.createDefaultLabelNoUppercase(expirationDate)
								.build());
	}

	/**
	 * build passes this view rather than the root panel as parent, so the buttons sit outside the
	 * header panel.
	 */
	private void buildButtonsPanel(JComponent parent, boolean hasTrialExpired) {
		JPanel panel = (JPanel) panelBuilder
				.withPanelStyle(new LicenseStyles.LeftButtonsPanelStyle())
				.addTo(parent);

		// Once the trial has expired no uninstall button is created, and the field keeps its null
		// value.
		if (!hasTrialExpired) {
			this.uninstallLicenseButton = SBButtonBuilder.createSecondaryButton()
				.setText("Uninstall license...")
				.setTooltipText("Deactivate and export the license file.")
				.build();
			this.uninstallLicenseButton.addActionListener(e ->callbackHolder.releaseSlmLicense());
			panel.add(this.uninstallLicenseButton);
		}

		this.installLicenseButton = SBButtonBuilder.createSecondaryButton()
			.setText("Install license...")
			.setTooltipText("Install the license to start using the product.")
			.build();
		this.installLicenseButton.addActionListener(e -> callbackHolder.showAddNewLicense());
		panel.add(this.installLicenseButton);

		// Visibility is set right after the buttons are created, so they first appear in their
		// final state.
		updateInstallButtonState();
	}

	/**
	 * With a valid license install is hidden and uninstall is shown, and without one the reverse;
	 * an absent licenseInfo leaves both as built.
	 */
	private void updateInstallButtonState() {
		if (licenseInfo == null) {
			return;
		}

		boolean hasValidLicense = licenseManagerService.isLicenseValid();
		this.installLicenseButton.setVisible(!hasValidLicense);
		// the uninstall button is only created while the trial has not expired
		if (this.uninstallLicenseButton != null) {
			this.uninstallLicenseButton.setVisible(hasValidLicense);
		}
	}

	protected void build() {
		// Decides only whether the uninstall button exists; whether the buttons are visible comes
		// from isLicenseValid.
		boolean hasTrialExpired = licenseInfo.isExpired();

		Date expiryDate = licenseInfo.getExpirationDate();
		// A missing expiration date is shown as an empty value instead of failing.
		String expirationDate = expiryDate != null ? DateUtil.formatDate(expiryDate): "";
		String licenseId = licenseInfo.getLicenseId();

		long daysToExpiration = LicenseUtil.getDaysUntilExpiration(this.licenseInfo);

		JPanelStyle rootPanelStyle = new LicenseStyles.PanelWithHeaderStyle();
		JPanel rootPanel = (JPanel) panelBuilder.withPanelStyle(rootPanelStyle)
				.addTo(this);

		buildNotificationPanel(rootPanel, daysToExpiration);

		buildLicensePropertiesPanel(rootPanel, expirationDate, licenseId, licenseInfo.getMaxVUs());

		buildButtonsPanel(this, hasTrialExpired);
	}

	@Override
	public void release() {
		// Without this the bus keeps a reference to the view and its handlers keep firing after it
		// is gone.
		EventBus.getEventBus().unregister(this);
	}

	@Handler
	public void handleLicenseLost(LicenseLostMessage message) {
		// Lost and updated messages take the same path, and both end in showCurrentLicense for a
		// matching module.
		updateLicenseInformation(message);
	}

	@Handler
	public void handleLicenseUpdate(LicenseUpdatedMessage message) {
		updateLicenseInformation(message);
	}

	class LicenseNumberMouseAdapter extends MouseAdapter {
		private void showPopup(MouseEvent e) {
			// Which mouse event counts as the popup trigger depends on the platform (press on
			// some, release on others), so both events are sent here and all other events are
			// ignored.
			if (!e.isPopupTrigger()) {
				return;
			}

			// The highlight marks which text will be copied, and the listener below resets it when
			// the menu closes, whether or not anything was chosen.
			licenseNumberTextField.setBackground(GlobalStyles.ComboBox.SELECTED_COLOR);

			JPopupMenu popupMenu = new JPopupMenu();
			popupMenu.addPopupMenuListener(new PopupMenuListenerAdapter() {
				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					licenseNumberTextField.setBackground(GlobalStyles.Common.BACKGROUND_COLOR);
				}
			});

			JMenuItem menuItem = new JMenuItem("Copy to Clipboard", KeyEvent.VK_C);
			menuItem.addActionListener(e1 -> {
				// The id is read from licenseInfo at click time; it is the same snapshot the label
				// was built from.
				final StringSelection stringSelection = new StringSelection(licenseInfo.getLicenseId());
				// Passing a null owner means this view is not told when something else replaces
				// the clipboard contents.
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(stringSelection, null);
			});
			popupMenu.add(menuItem);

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
