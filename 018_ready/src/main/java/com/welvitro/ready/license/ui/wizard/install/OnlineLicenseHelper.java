/*
 * Builds the online-license card of the install wizard and keeps it in step with the current token
 * manager session. buildOnlineLicensePanel creates a card panel with a login card and a status
 * card, along with one LicenseStatusPanel per licensed module, and ends by calling
 * updateOnlineLicenseStatusPanels. That refresh also runs after the login button and on Refresh:
 * it picks the card from the session state, writes each module's status and recomputes
 * hasOnlineLicense, which lockAvailableLicenses then checks before activating modules. The build
 * method must run first, because the refresh uses the layout, panel, label and map that it
 * creates.
 */
package com.welvitro.ready.license.ui.wizard.install;

import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.LicenseService;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.ui.wizard.sdk.WizardController;
import com.welvitro.ready.slm.tokens.DefaultTokenManager;
import com.welvitro.ready.slm.tokens.TokenManager;
import com.welvitro.ready.slm.tokens.license.LicenseStatusInformation;
import com.welvitro.ready.slm.tokens.user.UserProfile;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.ui.swing.BuilderBasedPanel;
import com.welvitro.ready.ui.swing.JButtonBuilder;
import com.welvitro.ready.ui.swing.JLabelBuilder;
import com.welvitro.ready.ui.swing.JPanelBuilder;

import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.MatteBorder;

import net.miginfocom.swing.MigLayout;

public class OnlineLicenseHelper {

    /**
     * Card names used both when adding the two inner panels and in every show() call; the two uses
     * have to match or the card switch does nothing.
     */
    private static final String LOGIN_PANEL_ID = "LOGIN_PANEL";
    private static final String LICENSE_STATUS_PANEL_ID = "LICENSE_STATUS_PANEL";
    private static final JPanelBuilder panelBuilder = new JPanelBuilder();
	private static final JLabelBuilder labelBuilder = new JLabelBuilder();
	private static final JButtonBuilder buttonBuilder = new JButtonBuilder();
    /**
     * Obtained once at construction and used only by lockAvailableLicenses, to activate each
     * module's license manager.
     */
    private final LicenseService licenseService = LicenseManagerServiceFactory.getInstance();
    private final InstallLicenseWizardData wizardData;
	private final WizardController wizardController;
	private CardLayout onlinePanelCardLayout;
    private JPanel onlinePanel;
    /**
     * Keyed by each module's SLM product id, the same key as the map from getLicenseStatuses(), so
     * one lookup pairs each panel with its status.
     */
    private Map<Integer, LicenseStatusPanel> licenseStatusPanels;
    private JLabel welcomeUserLabel;
	/**
	 * True only when the most recent refresh found a valid session and at least one module whose
	 * status is AVAILABLE.
	 */
	private boolean hasOnlineLicense;

    public OnlineLicenseHelper(InstallLicenseWizardData wizardData) {
        this.wizardData = wizardData;
        this.wizardController = wizardData.getWizardController();
    }
    
	public void buildOnlineLicensePanel(JPanel panel) {
		onlinePanelCardLayout = new CardLayout();
		// The card panel is added to the caller's panel under LicenseSource.ONLINE.name() as its
		// constraint, inside a one-pixel border on every side.
		onlinePanel = panelBuilder
			.withLayout(onlinePanelCardLayout)
			.withBorder(new MatteBorder(1, 1, 1, 1, GlobalStyles.defaultBorderColor()))
			.addTo(panel, LicenseSource.ONLINE.name());

		JPanel loginPanel = panelBuilder
			.withLayout(new MigLayout("wrap", "8[]8", "8[]8[]8"))
			.addTo(onlinePanel, LOGIN_PANEL_ID);
		
		labelBuilder
				.withText(Messages.ONLINE_PANEL_LOGIN_TITLE_LABEL)
				.withFont(GlobalStyles.regularBoldFont())
				.addTo(loginPanel);
        
		buttonBuilder.withText(Messages.ONLINE_PANEL_LOGIN_BUTTON)
				.withActionListener(e -> {
					DefaultTokenManager.getInstance().login(true, true);
					updateOnlineLicenseStatusPanels();
				})
				.addTo(loginPanel, "right");
				
        JPanel licenseStatusPanel = panelBuilder
				.withLayout(new MigLayout("wrap", "8[grow, fill]8", "8[]8"))
				.addTo(onlinePanel, LICENSE_STATUS_PANEL_ID);
				
		welcomeUserLabel = labelBuilder
				.withFont(GlobalStyles.regularBoldFont())
				.addTo(licenseStatusPanel);
			
		// If two modules report the same product id, put() keeps only the later panel in the map,
		// while both panels stay added to the status card; only the mapped panel gets refreshed.
		licenseStatusPanels = new HashMap<>();
		for (LicensedModule module : wizardData.licensedModules) {
			LicenseStatusPanel statusPanel = new LicenseStatusPanel(module.getModernName(), null);
			licenseStatusPanels.put(module.getSlmProductId(), statusPanel);
			licenseStatusPanel.add(statusPanel);
		}
		
		JPanel buttonPanel = panelBuilder
				.withLayout(new FlowLayout(FlowLayout.RIGHT))
				.addTo(licenseStatusPanel);
		
		buttonBuilder.withText(Messages.ONLINE_PANEL_REFRESH_BUTTON)
				.withActionListener(e -> updateOnlineLicenseStatusPanels())
				.addTo(buttonPanel);
		
		// An initial refresh right after building, so a user who already has a valid token goes
		// straight to the status card instead of the login card.
		updateOnlineLicenseStatusPanels();
    }
    
    private void updateOnlineLicenseStatusPanels() {
    	// Reset before checking anything, so a logout or an expired token since the previous
    	// refresh cannot leave a stale true behind.
    	hasOnlineLicense = false;
    	TokenManager tokenManager = DefaultTokenManager.getInstance();
    	UserProfile currentUser = tokenManager.getCurrentUser();
    	// A missing user or an invalid auth token both lead to the login card; the flag then stays
    	// false and no status label is touched.
    	if (currentUser == null || !tokenManager.isAuthTokenValid()) {
    		onlinePanelCardLayout.show(onlinePanel, LOGIN_PANEL_ID);
		} else {
			welcomeUserLabel.setText(String.format(Messages.ONLINE_PANEL_WELCOME_USER_S_TITLE_LABEL,
					currentUser.getUserName()));
			onlinePanelCardLayout.show(onlinePanel, LICENSE_STATUS_PANEL_ID);
			Map<Integer, LicenseStatusInformation> licenseStatuses = tokenManager.getLicenseStatuses();
			for (Map.Entry<Integer, LicenseStatusPanel> entry : licenseStatusPanels.entrySet()) {
				LicenseStatusPanel statusPanel = entry.getValue();
				// getOrDefault with null behaves like get: a module with no entry in the statuses
				// map gets null and shows "No license available".
				LicenseStatusInformation statusInformation = licenseStatuses.getOrDefault(entry.getKey(), null);
				statusPanel.updateStatus(statusInformation);
				if (statusInformation != null && statusInformation.getStatus() == LicenseStatusInformation.LicenseStatus.AVAILABLE) {
					hasOnlineLicense = true;
				}
			}
		}
		// Runs on both branches, after hasOnlineLicense already holds its new value.
		wizardController.updateButtons();
	}
	
	public boolean hasOnlineLicense(){
    	return hasOnlineLicense;
	}
	
	/**
	 * Returns false without reading anything when the last refresh found no AVAILABLE license.
	 * Otherwise it re-reads the statuses and activates every module that is AVAILABLE now, and
	 * returns true even if that fresh read no longer finds any.
	 */
	public boolean lockAvailableLicenses()
	{
		if (!hasOnlineLicense) {
			return false;
		}
		
		Map<Integer, LicenseStatusInformation> licenseStatuses =
				DefaultTokenManager.getInstance().getLicenseStatuses();
		for (LicensedModule module : wizardData.licensedModules) {
			LicenseStatusInformation statusInformation =
					licenseStatuses.getOrDefault(module.getSlmProductId(), null);
			if (statusInformation != null && statusInformation.getStatus() == LicenseStatusInformation.LicenseStatus.AVAILABLE) {
				licenseService.getLicenseManager(module).activateLicense();
			}
		}
		return true;
	}
    
	/**
	 * One row per module: a bold product title above a status label. The licenseStatusInformation
	 * field only supplies the text shown first; later updateStatus calls change the label but
	 * never this field.
	 */
	static class LicenseStatusPanel extends BuilderBasedPanel {
		private final String productTitle;
		private JLabel licenseStatusLabel;
		private final LicenseStatusInformation licenseStatusInformation;
		
		LicenseStatusPanel(String productTitle, LicenseStatusInformation licenseStatusInformation) {
			this.productTitle = productTitle;
			this.licenseStatusInformation = licenseStatusInformation;
			
			// Both fields are assigned before doBuild(), because build() reads productTitle and
			// licenseStatusInformation.
			doBuild();
		}
		
		@Override
		protected void build() {
			setLayout(new MigLayout("wrap", "0[grow, fill]0", "16[]8[]0"));
			setBackground(GlobalStyles.Common.BACKGROUND_COLOR);
			
			labelBuilder
					.withText(productTitle)
					.withFont(GlobalStyles.regularBoldFont())
					.addTo(this);
			
			licenseStatusLabel = labelBuilder.addTo(this);
			
			// Fills the label straight after it is created; the helper passes null here, so every
			// row starts as "No license available" until the first refresh.
			updateStatus(licenseStatusInformation);
		}
		
		public void updateStatus(LicenseStatusInformation information) {
			if (information == null) {
				licenseStatusLabel.setText(Messages.ONLINE_PANEL_STATUS_NO_LICENSE_AVAILABLE);
				return;
			}
			// Formats with abbreviated weekday and month, an unpadded day and a four-digit year;
			// Locale.US keeps the names in English whatever the default locale is.
			DateTimeFormatter dtf = DateTimeFormatter.ofPattern("E, MMM d yyyy", Locale.US);
			// Only AVAILABLE, EXPIRED and NO_LICENSES are handled; any other status value leaves
			// the label showing its previous text.
			switch (information.getStatus()) {
				case AVAILABLE:
					if (information.isTrial()) {
						licenseStatusLabel.setText(String.format(Messages.ONLINE_PANEL_STATUS_TRIAL_LICENSE_AVAILABLE_EXPIRE_AT_S,
								dtf.format(information.getExpirationDate())));
					} else {
						licenseStatusLabel.setText(String.format(Messages.ONLINE_PANEL_STATUS_LICENSE_AVAILABLE_EXPIRE_AT_S,
								dtf.format(information.getExpirationDate())));
					}
					break;
				case EXPIRED:
					licenseStatusLabel.setText(String.format(Messages.ONLINE_PANEL_STATUS_LICENSE_EXPIRED_AT_S,
							dtf.format(information.getExpirationDate())));
					break;
				case NO_LICENSES:
					licenseStatusLabel.setText(Messages.ONLINE_PANEL_STATUS_NO_LICENSE_AVAILABLE);
			}
		}
	}
}
