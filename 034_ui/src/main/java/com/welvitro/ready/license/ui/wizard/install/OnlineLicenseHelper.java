/*
 * Builds and drives the online-licensing card of an install-license wizard. It is a card panel
 * that switches between a login prompt, a per-module license status list, and a notice for users
 * logged in to a local license server. buildOnlineLicensePanel must run first, because
 * updateLicenseStatus and the button handlers use the card layout, panel map and welcome label it
 * creates. updateLicenseStatus reads the authenticator's user and the license statuses, picks the
 * card, refreshes each module's status panel and records whether any module has an available
 * license, then asks the wizard controller to update its buttons. lockAvailableLicenses later
 * relies on that recorded flag.
 */
package com.welvitro.ready.license.ui.wizard.install;

import com.eviware.soapui.actions.SoapUIPreferencesAction;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.svg.SVGCollectionManager;
import com.eviware.soapui.support.svg.SVGIconState;
import com.welvitro.ready.license.LicenseBootstrap;
import com.welvitro.ready.license.LicenseService;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.ui.swing.CustomBuilderBasedPanel;
import com.welvitro.ready.license.ui.swing.CustomButtonBuilder;
import com.welvitro.ready.license.ui.wizard.sdk.WizardController;
import com.welvitro.ready.slm.SlmToolsFactory;
import com.welvitro.ready.slm.tokens.license.LicenseStatusInformation;
import com.welvitro.ready.slm.tokens.user.UserProfile;
import com.welvitro.ready.slm.tools.SlmAuthenticator;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.ui.swing.JButtonBuilder;
import com.welvitro.ready.ui.swing.JLabelBuilder;
import com.welvitro.ready.ui.swing.JPanelBuilder;
import com.welvitro.soapui.ui.components.Button;
import com.welvitro.soapui.ui.components.ButtonBuilder;
import com.welvitro.soapui.ui.components.buttons.ButtonStyle;

import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.MatteBorder;

import net.miginfocom.swing.MigLayout;

public class OnlineLicenseHelper {
	private final InstallLicenseWizardData wizardData;
	private final WizardController wizardController;

	private CardLayout onlinePanelCardLayout;
	private JPanel onlinePanel;
	/**
	 * Keyed by each licensed module's SLM product id, so updateLicenseStatus can match entries
	 * against the status map, which uses the same keys.
	 */
	private Map<Integer, LicenseStatusPanel> licenseStatusPanels;
	private JLabel welcomeUserLabel;
	/**
	 * Reset to false on every updateLicenseStatus call and set to true only when the user is
	 * logged in with a valid token and at least one module's status is AVAILABLE.
	 */
	private boolean hasOnlineLicense;

	/**
	 * Runs after a confirmed logout from the local server, once the status has already been
	 * refreshed.
	 */
	private Runnable onLogoutAction;

	/**
	 * Card names inside onlinePanel; updateLicenseStatus shows exactly one of these three cards.
	 */
	private static final String LOGIN_PANEL_ID = "LOGIN_PANEL";
	private static final String LICENSE_STATUS_PANEL_ID = "LICENSE_STATUS_PANEL";
	private static final String ON_PREM_LOGGED_IN_PANEL_ID = "ON_PREM_LOGGED_IN_PANEL";

	/**
	 * Static builders shared by every instance and by the nested LicenseStatusPanel.
	 */
	private static final JPanelBuilder panelBuilder = new JPanelBuilder();
	private static final JLabelBuilder labelBuilder = new JLabelBuilder();
	private static final JButtonBuilder buttonBuilder = new CustomButtonBuilder();

	private static final ImageIcon GEAR_ICON = SVGCollectionManager.getOrCreateImage("/preferences_sienna.svg",
			SVGIconState.DEFAULT);

	private static final LicenseService licenseService = LicenseBootstrap.getLicenseService();
	private static final SlmToolsFactory slmToolsFactory = LicenseBootstrap.getSlmToolsFactory();

	public OnlineLicenseHelper(InstallLicenseWizardData wizardData, Runnable onLogoutAction) {
		this.wizardData = wizardData;
		this.wizardController = wizardData.getWizardController();
		this.onLogoutAction = onLogoutAction;
	}

	public void buildOnlineLicensePanel(JPanel filedPanel) {
		onlinePanelCardLayout = new CardLayout();
		// The card panel is added to filedPanel with LicenseSource.ONLINE's name as its
		// constraint.
		onlinePanel = panelBuilder.withLayout(onlinePanelCardLayout)
				.withBorder(new MatteBorder(1, 1, 1, 1, GlobalStyles.defaultBorderColor())).addTo(filedPanel,
						LicenseSource.ONLINE.name());
		JPanel loginPanel = panelBuilder.withLayout(new MigLayout("wrap", "8[]8:push[]8", "8[]8[]8")).addTo(onlinePanel,
				LOGIN_PANEL_ID);
		labelBuilder.withText("You have to log in with your SmartBear ID or SwaggerHub credentials")
				.withFont(GlobalStyles.regularBoldFont()).addTo(loginPanel);
		Button settingsButton = new Button(ButtonBuilder.toolbarWhiteButton());
		settingsButton.setToolTipText("Configure Proxy");
		settingsButton.addActionListener(event -> SoapUIPreferencesAction.getInstance()
				.show(SoapUIPreferencesAction.PROXY_SETTINGS));
		settingsButton.setIcon(GEAR_ICON);
		loginPanel.add(settingsButton);
		buttonBuilder.withButtonStyle(ButtonStyle.PREFERENCE).withText("Log In...").withActionListener(event -> {
			// Store ONLINE as the source before logging in, so the following refresh shows the
			// status card rather than the local-server card.
			wizardData.userPreferences.setLicenseSource(LicenseSource.ONLINE.name());
			slmToolsFactory.getAuthenticator().login(true);
			updateLicenseStatus();
		}).addTo(loginPanel, "right");
		JPanel licenseStatusPanel = panelBuilder.withLayout(new MigLayout("wrap", "8[grow, fill]8", "8[]8"))
				.addTo(onlinePanel, LICENSE_STATUS_PANEL_ID);
		welcomeUserLabel = labelBuilder.withFont(GlobalStyles.regularBoldFont()).addTo(licenseStatusPanel);
		licenseStatusPanels = new HashMap<>();
		// Each module starts with a null status, which reads "No license available" until the
		// updateLicenseStatus call at the end of this method fills in real data.
		for (LicensedModule module : wizardData.licensedModules) {
			LicenseStatusPanel panel = new LicenseStatusPanel(module.getModernName(), null);
			licenseStatusPanels.put(module.getSlmProductId(), panel);
			licenseStatusPanel.add(panel);
		}

		JPanel onPremLoggedInPanel = panelBuilder.withLayout(new MigLayout("wrap", "8[]8", "8[]18[]18"))
				.addTo(onlinePanel, ON_PREM_LOGGED_IN_PANEL_ID);
		labelBuilder.withText("Your current license is from a local license server.")
				.withFont(GlobalStyles.regularBoldFont()).addTo(onPremLoggedInPanel);
		labelBuilder.withText(
				"To change license type, " + " please log out from local server and choose the preferred licensing option.")
				.withFont(GlobalStyles.regularBoldFont()).addTo(onPremLoggedInPanel);
		buttonBuilder.withButtonStyle(ButtonStyle.PREFERENCE).withText("Logout from local server")
				.withActionListener(event -> {
					// Logout and the callback happen only when the user confirms the dialog;
					// declining leaves everything unchanged.
					if (UISupport.getDialogs().confirm("Your current license is from a local license server. Do you want to release this license? \n"
							+ "Note: your license will be released on the local license server and can then be used on another machine.",
							"Release the license")) {
						slmToolsFactory.getAuthenticator().logout();
						updateLicenseStatus();
						onLogoutAction.run();
					}})
				.addTo(onPremLoggedInPanel);

		// Added to the status card after the module panels, so the Refresh button sits below them.
		JPanel buttonPanel = panelBuilder.withLayout(new FlowLayout(FlowLayout.RIGHT)).addTo(licenseStatusPanel);
		buttonBuilder.withButtonStyle(ButtonStyle.PREFERENCE).withText("Refresh").withActionListener(event -> updateLicenseStatus())
				.addTo(buttonPanel);

		// Initial refresh so the correct card is showing as soon as the panel is built.
		updateLicenseStatus();
	}

	void updateLicenseStatus() {
		hasOnlineLicense = false;
		SlmAuthenticator authenticator = slmToolsFactory.getAuthenticator();
		UserProfile user = authenticator.getCurrentUser();
		// A user profile alone is not enough; the token must also be valid, otherwise the login
		// card is shown.
		if (user != null && authenticator.isAuthTokenValid()) {

			final String licenseSource = wizardData.userPreferences.getLicenseSource();
			// Enum.valueOf throws if the stored source is null or not a LicenseSource name.
			if (LicenseSource.SERVER == LicenseSource.valueOf(licenseSource)) {
				onlinePanelCardLayout.show(onlinePanel, ON_PREM_LOGGED_IN_PANEL_ID);
			} else {
				welcomeUserLabel.setText(String.format("Welcome, %s", user.getDisplayName()));
				onlinePanelCardLayout.show(onlinePanel, LICENSE_STATUS_PANEL_ID);
			}

			// Statuses are read on both logged-in paths, so the flag is also computed when the
			// local-server card is shown. For example, with two modules where the map holds only
			// the first as AVAILABLE, the second panel gets null and shows "No license available",
			// and the flag becomes true.
			Map<Integer, LicenseStatusInformation> licenseStatuses = slmToolsFactory.getLicenses().getLicenseStatuses();
			for (Map.Entry<Integer, LicenseStatusPanel> entry : licenseStatusPanels.entrySet()) {
				LicenseStatusPanel statusPanel = entry.getValue();
				LicenseStatusInformation licenseStatus = licenseStatuses.getOrDefault(entry.getKey(), null);
				statusPanel.updateStatus(licenseStatus);
				if (licenseStatus != null && licenseStatus.getStatus() == LicenseStatusInformation.LicenseStatus.AVAILABLE) {
					hasOnlineLicense = true;
				}
			}
		} else {
			onlinePanelCardLayout.show(onlinePanel, LOGIN_PANEL_ID);
		}
		// Runs on every path so the wizard's buttons reflect the recomputed flag.
		wizardController.updateButtons();
	}

	public boolean hasOnlineLicense() {
		return hasOnlineLicense;
	}

	/**
	 * Returns false without touching any license if the last refresh found none available.
	 * Otherwise it fetches statuses again, which may differ from the last refresh, and activates
	 * each AVAILABLE module whose manager does not already report a valid license. It returns true
	 * even when nothing needed activating.
	 */
	public boolean lockAvailableLicenses() {
		if (!hasOnlineLicense) {
			return false;
		}

		Map<Integer, LicenseStatusInformation> licenseStatuses = slmToolsFactory.getLicenses().getLicenseStatuses();
		for (LicensedModule module : wizardData.licensedModules) {
			LicenseStatusInformation licenseStatus = licenseStatuses.getOrDefault(module.getSlmProductId(), null);
			if (licenseStatus != null && licenseStatus.getStatus() == LicenseStatusInformation.LicenseStatus.AVAILABLE) {
				LicenseManagerService licenseManager = licenseService.getLicenseManager(module);
				if (!licenseManager.isLicenseValid()) {
					licenseManager.activateLicense();
				}
			}
		}
		return true;
	}

	/**
	 * One module's block: a bold product title above a status line that updateLicenseStatus
	 * rewrites on each refresh.
	 */
	static class LicenseStatusPanel extends CustomBuilderBasedPanel {
		private final String productTitle;
		/**
		 * Only the initial status shown when the panel is built; later updates are passed straight
		 * to updateStatus and are not stored.
		 */
		private final LicenseStatusInformation licenseStatusInformation;

		private JLabel licenseStatusLabel;

		LicenseStatusPanel(String productTitle, LicenseStatusInformation licenseStatusInformation) {
			super();
			this.productTitle = productTitle;
			this.licenseStatusInformation = licenseStatusInformation;
			doBuild();
		}

		@Override
		protected void build() {
			setLayout(new MigLayout("wrap", "0[grow, fill]0", "16[]8[]0"));
			setBackground(GlobalStyles.Common.BACKGROUND_COLOR);

			labelBuilder.withText(productTitle).withFont(GlobalStyles.regularBoldFont()).addTo(this);

			// The status label must be assigned before updateStatus runs, since updateStatus
			// writes to it.
			licenseStatusLabel = labelBuilder.addTo(this);
			updateStatus(licenseStatusInformation);
		}

		/**
		 * A null status and NO_LICENSES produce the same text. A status value not handled in the
		 * switch leaves the label's previous text in place. AVAILABLE adds "Trial" to the message
		 * when the license is a trial.
		 */
		public void updateStatus(LicenseStatusInformation licenseStatusInformation) {
			if (licenseStatusInformation == null) {
				licenseStatusLabel.setText("No license available");
			} else {
				// The US locale keeps weekday and month abbreviations in English regardless of the
				// default locale; the pattern yields short weekday, short month, day and
				// four-digit year.
				DateTimeFormatter formatter = DateTimeFormatter.ofPattern("E, MMM d yyyy", Locale.US);
				switch (licenseStatusInformation.getStatus()) {
					case AVAILABLE: {
						if (licenseStatusInformation.isTrial()) {
							licenseStatusLabel.setText(String.format("Trial license available, will expire at %s",
									formatter.format(licenseStatusInformation.getExpirationDate())));
						} else {
							licenseStatusLabel.setText(String.format("License available, will expire at %s",
									formatter.format(licenseStatusInformation.getExpirationDate())));
						}
						break;
					}
					case EXPIRED: {
						licenseStatusLabel.setText(String.format("License expired at %s",
								formatter.format(licenseStatusInformation.getExpirationDate())));
						break;
					}
					case NO_LICENSES: {
						licenseStatusLabel.setText("No license available");
						break;
					}
				}
			}
		}
	}
}
