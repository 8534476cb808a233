/*
 * Shows the modal license-management dialog. A header row holds an offline-key button, a
 * proxy-settings button and a login/logout button. The per-module license view from the factory
 * sits in the middle, and a Close button sits at the bottom. After each action that can change
 * them, the login button's icon, tooltip and enabled state are recomputed from the authenticator
 * and the installed licenses. Both the Close button and the window-closing listener post a
 * ShowStartupTutorialMessage on the event bus, and dispose releases the embedded view once.
 */
package com.welvitro.ready.license.ui;

import com.eviware.soapui.actions.SoapUIPreferencesAction;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.onboarding.ShowStartupTutorialMessage;
import com.eviware.soapui.support.preferences.UserPreferences;
import com.eviware.soapui.support.svg.SVGCollectionManager;
import com.eviware.soapui.support.svg.SVGIconState;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.license.LicenseBootstrap;
import com.welvitro.ready.license.LicenseService;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.api.LicenseProvider;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.ui.swing.CustomButtonBuilder;
import com.welvitro.ready.license.ui.views.LicenseStyles;
import com.welvitro.ready.license.ui.wizard.install.LicenseSource;
import com.welvitro.ready.slm.SlmLicenseInfo;
import com.welvitro.ready.slm.SlmToolsFactory;
import com.welvitro.ready.slm.tokens.license.License;
import com.welvitro.ready.slm.tokens.user.UserProfile;
import com.welvitro.ready.slm.tools.SlmAuthenticator;
import com.welvitro.ready.slm.ui.InstallLicenseKeyDialog;
import com.welvitro.ready.ui.swing.JButtonBuilder;
import com.welvitro.ready.ui.swing.JLabelBuilder;
import com.welvitro.ready.ui.swing.JPanelBuilder;
import com.welvitro.soapui.ui.components.Button;
import com.welvitro.soapui.ui.components.ButtonBuilder;
import com.welvitro.soapui.ui.components.buttons.ButtonStyle;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class LicenseManagerDialog extends JDialog {
	/**
	 * Used as the minimum size, so the dialog stays at least 916 by 600 pixels even after pack().
	 */
	public static final Dimension DIALOG_DIMENSION = new Dimension(916, 600);
	private static final ImageIcon GEAR_ICON = SVGCollectionManager.getOrCreateImage("/preferences_sienna.svg",
			SVGIconState.DEFAULT);
	private static final ImageIcon SLM_LOGIN_ICON = SVGCollectionManager.getOrCreateImage("/slm_login.svg",
			SVGIconState.DEFAULT);
	private static final ImageIcon SLM_LOGOUT_ICON = SVGCollectionManager.getOrCreateImage("/slm_logout.svg",
			SVGIconState.DEFAULT);
	private final LicenseViewFactory licenseViewFactory;
	private final LicensedModule licensedModule;
	private final JPanelBuilder panelBuilder = new JPanelBuilder();
	private final JLabelBuilder labelBuilder = new JLabelBuilder();
	private final JButtonBuilder buttonBuilder = new CustomButtonBuilder();
	private final SlmToolsFactory slmToolsFactory = LicenseBootstrap.getSlmToolsFactory();
	private LicenseManagerView content;
	private Button loginButton;
	/**
	 * Reference to this dialog. It is assigned in the constructor before build() so that build can
	 * hand it to the view factory.
	 */
	LicenseManagerDialog self;

	public LicenseManagerDialog(LicenseViewFactory licenseViewFactory, LicensedModule licensedModule) {
		super(UISupport.getMainFrame(), "Manage Licenses", true);
		setLayout(LicenseStyles.dialogWithHeaderLayout());
		// self and both final fields must be set before build(), which reads the factory and the
		// module.
		self = this;
		this.licenseViewFactory = licenseViewFactory;
		this.licensedModule = licensedModule;

		// Escape only disposes the dialog; it does not post the ShowStartupTutorialMessage that
		// the Close button and the window-closing listener post.
		registerKeyboardAction(KeyEvent.VK_ESCAPE, buildCancelActionListener());
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				EventBus.getEventBus().post(new ShowStartupTutorialMessage());
			}
		});
		setMinimumSize(DIALOG_DIMENSION);
		build();
		pack();
	}

	private ActionListener buildCancelActionListener() {

		return (ActionEvent e) -> dispose();
	}

	private void registerKeyboardAction(int virtualKey, ActionListener actionListener) {
		this.getRootPane().registerKeyboardAction(actionListener, KeyStroke.getKeyStroke(virtualKey, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	private void handleClose() {
		dispose();
		EventBus.getEventBus().post(new ShowStartupTutorialMessage());
	}

	private void handlePaperLicense() {
		// Installing a key can bring about the offline-license case, so the login button is
		// refreshed afterwards.
		slmToolsFactory.getLicenses().acquireLicenseKey();
		updateLoginButtonIcon();
	}

	private void handleProxySettings() {
		SoapUIPreferencesAction.getInstance().show(SoapUIPreferencesAction.PROXY_SETTINGS);
	}

	private void handleLoginLogout() {
		// When logged in or using temporary access, asks for confirmation and logs out only if
		// confirmed. Otherwise it records ONLINE as the license source in the user preferences and
		// starts SLM license acquisition.
		if (shouldLogout()) {
			boolean confirmed = UISupport.getDialogs().confirm(
					"Do you want to release the license?\nNote: your license will be released on the server and then can be used on another machine.\nTo continue using the product, you will need to enter your SmartBear ID credentials.",
					"Release the license");
			if (confirmed) {
				slmToolsFactory.getAuthenticator().logout();
			}
		} else {
			new UserPreferences().setLicenseSource(LicenseSource.ONLINE.name());
			LicenseBootstrap.acquireSlmLicenses();
		}
		// Runs on every branch, including a declined confirmation, so the button matches the
		// authenticator state afterwards.
		updateLoginButtonIcon();
	}

	private void build() {
		JPanel descriptionPanel = panelBuilder.withPanelStyle(new LicenseStyles.DescriptionPanelStyle()).addTo(this);
		labelBuilder
				.withText(String.format("<html>" + "<div style=\"font-size: 9px\">%s</div>" + "</html>",
						"Install, buy, renew, or uninstall licenses."))
				.withBorder(BorderFactory.createEmptyBorder()).addTo(descriptionPanel);
		ButtonBuilder toolbarButtonBuilder = ButtonBuilder.toolbarWhiteButton();
		Button uninstallButton = new Button(toolbarButtonBuilder);
		uninstallButton.setToolTipText("Install offline license...");
		uninstallButton.addActionListener((e) -> handlePaperLicense());
		uninstallButton.setIcon(InstallLicenseKeyDialog.LICENSE_KEY_ICON);
		descriptionPanel.add(uninstallButton);

		Button proxyButton = new Button(toolbarButtonBuilder);
		proxyButton.setToolTipText("Set proxy settings...");
		proxyButton.addActionListener((e) -> handleProxySettings());
		proxyButton.setIcon(GEAR_ICON);
		descriptionPanel.add(proxyButton);

		// loginButton must exist before updateLoginButtonIcon(), which dereferences it; its icon
		// and tooltip are set only by that method.
		loginButton = new Button(toolbarButtonBuilder);
		loginButton.addActionListener((e) -> handleLoginLogout());
		descriptionPanel.add(loginButton);
		updateLoginButtonIcon();

		// The view gets this::dispose as its close callback, so closing from inside the view also
		// goes through dispose() and releases the view.
		content = licenseViewFactory.createLicenseManagerView(self, this, licensedModule, (Runnable) this::dispose);
		this.add(content);

		JPanel rightButtonsPanel = panelBuilder.withPanelStyle(new LicenseStyles.RightButtonsPanelStyle())
				.addTo(this);
		JButton closeButton = buttonBuilder.withButtonStyle(ButtonStyle.MODAL_DIALOG).withText("Close")
				.withActionListener((e) -> handleClose()).addTo(rightButtonsPanel);
		// Focus is requested later on the event thread, once the events already queued have run.
		UISupport.invokeLater(closeButton::requestFocus);
	}

	private boolean shouldLogout() {
		// Allow logout when we have User or Temporary Access
		SlmAuthenticator slmAuthenticator = slmToolsFactory.getAuthenticator();
		UserProfile currentUser = slmAuthenticator.getCurrentUser();
		boolean isTemporaryLicenseUsed = slmAuthenticator.isTemporaryAccessUsed();
		// With no user, the result is the temporary-access flag; with a user it is true. So the
		// login button shows only when there is no user and no temporary access.
		if (currentUser == null) {
			return isTemporaryLicenseUsed;
		}
		return true;
	}

	public boolean isOfflineLicenseInstalled() {
		LicenseService licenseService = LicenseBootstrap.getLicenseService();
		// True when any license manager for this dialog's module (compared by identity) has
		// non-null SLM license info whose license kind is LICENSE_KEY. Managers without info or
		// with other providers are skipped, and an empty manager list gives false.
		return licenseService.getProductLicenseManagers().stream()
				.filter(manager -> manager.getLicensedModule() == licensedModule)
				.map(LicenseManagerService::getLicenseInfo).filter(Objects::nonNull)
				.filter(licenseInfo -> licenseInfo.getProvider() == LicenseProvider.SLM)
				.filter(licenseInfo -> licenseInfo instanceof SlmLicenseInfo)
				.map(licenseInfo -> (SlmLicenseInfo) licenseInfo)
				.anyMatch(licenseInfo -> licenseInfo.getLicense().getKind() == License.LicenseKind.LICENSE_KEY);
	}

	public void updateLoginButtonIcon() {
		// Visibility and enabled state are reset first, so a button disabled by an earlier call
		// can become active again.
		loginButton.setVisible(true);
		loginButton.setEnabled(true);
		if (shouldLogout()) {
			loginButton.setIcon(SLM_LOGOUT_ICON);
			loginButton.setToolTipText("Log out and release the licenses to make them available for use on another computer.");
			// With an offline key installed, the logout button stays visible but disabled, and its
			// tooltip points to the offline uninstall option instead.
			if (isOfflineLicenseInstalled()) {
				loginButton.setEnabled(false);
				loginButton.setToolTipText("Release does not apply to Offline Licenses. Please use 'Uninstall offline license...' to uninstall correctly.");
			}
		} else {
			loginButton.setIcon(SLM_LOGIN_ICON);
			loginButton.setToolTipText("Get the license by using your SmartBear ID or SwaggerHub credentials.");
		}
	}

	@Override
	public void dispose() {
		// content is released after the window is disposed and is then cleared, so a second
		// dispose() skips the release and unregisters the view from the event bus only once.
		super.dispose();
		if (content != null) {
			content.release();
			content = null;
		}
	}
}
