/*
 * Shows a modal license management dialog over the main frame. The top holds a description, a
 * proxy settings button and a login/logout toggle, the middle a view from the factory, and the
 * bottom a Close button. The window close box and Close both post ShowStartupTutorialMessage,
 * while Escape only disposes. The login button's icon and tooltip follow the token manager's state
 * and are refreshed after each click. dispose() releases the content view once.
 */
package com.welvitro.ready.license.ui;

import com.eviware.soapui.actions.SoapUIPreferencesAction;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.onboarding.ShowStartupTutorialMessage;
import com.eviware.soapui.support.svg.SVGCollectionManager;
import com.eviware.soapui.support.svg.SVGIconState;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.license.LicenseBootstrap;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.ui.views.LicenseStyles;
import com.welvitro.ready.slm.tokens.DefaultTokenManager;
import com.welvitro.ready.slm.tokens.TokenManager;
import com.welvitro.ready.slm.tokens.user.UserProfile;
import com.welvitro.ready.ui.swing.JButtonBuilder;
import com.welvitro.ready.ui.swing.JLabelBuilder;
import com.welvitro.ready.ui.swing.JPanelBuilder;
import com.welvitro.soapui.ui.components.Button;
import com.welvitro.soapui.ui.components.ButtonBuilder;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class LicenseManagerDialog extends JDialog {

	private static final ImageIcon GEAR_ICON = SVGCollectionManager.getOrCreateImage("/preferences_sienna.svg", SVGIconState.DEFAULT);
	private static final ImageIcon SLM_LOGIN_ICON = SVGCollectionManager.getOrCreateImage("/slm_login.svg", SVGIconState.DEFAULT);
	private static final ImageIcon SLM_LOGOUT_ICON = SVGCollectionManager.getOrCreateImage("/slm_logout.svg", SVGIconState.DEFAULT);

	/**
	 * Used as the minimum size; pack() afterwards cannot shrink the dialog below it.
	 */
	public static final Dimension DIALOG_DIMENSION = new Dimension(916, 600);
	private final LicenseViewFactory licenseViewFactory;
    private final LicensedModule licensedModule;

	private final JPanelBuilder panelBuilder;
	private final JLabelBuilder labelBuilder;
	private final JButtonBuilder buttonBuilder;
	private final TokenManager tokenManager;

	private LicenseManagerView content;
	private Button loginButton;

	public LicenseManagerDialog(LicenseViewFactory licenseViewFactory, LicensedModule licensedModule) {
		// The third argument makes the dialog modal, so the constructor's caller blocks in
		// setVisible until it closes.
		super(UISupport.getMainFrame(), LicenseManagerMessages.LICENSE_MANAGER_DIALOG_TITLE, true);
		setLayout(LicenseStyles.dialogWithHeaderLayout());

		this.panelBuilder = new JPanelBuilder();
		this.labelBuilder = new JLabelBuilder();
		this.buttonBuilder = new JButtonBuilder();

		this.licenseViewFactory = licenseViewFactory;
        this.licensedModule = licensedModule;

		// Escape only disposes and, unlike the window close box and the Close button, posts no
		// tutorial message.
		registerKeyboardAction(KeyEvent.VK_ESCAPE, buildCancelActionListener());
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				EventBus.getEventBus().post(new ShowStartupTutorialMessage());
			}
		});

		// Must be assigned before build(), because build calls updateLoginButtonIcon, which reads
		// tokenManager through shouldLogout.
		this.tokenManager = DefaultTokenManager.getInstance();
		setMinimumSize(DIALOG_DIMENSION);
		build();
		pack();

	}

	private ActionListener buildCancelActionListener() {
		return actionEvent -> dispose();
	}

	private void registerKeyboardAction(int keyEvent_vk_escape, ActionListener actionListener) {
		getRootPane().registerKeyboardAction(actionListener, KeyStroke.getKeyStroke(keyEvent_vk_escape, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	private void handleClose() {
		dispose();
		EventBus.getEventBus().post(new ShowStartupTutorialMessage());
	}

	private void handlePaperLicense() {
		tokenManager.acquireLicenseKey();
	}

	private void handleProxySettings() {
		SoapUIPreferencesAction.getInstance().show(SoapUIPreferencesAction.PROXY_SETTINGS);
	}

	/**
	 * A logged-in user or temporary access asks for confirmation before logging out, and declining
	 * changes nothing; otherwise licenses are acquired. The icon is refreshed in every case.
	 */
	private void handleLoginLogout() {
		if(shouldLogout()) {
			if(UISupport.getDialogs().confirm("Do you want to release the license?\nNote: your license will be released on the server and then can be used on another machine.\nTo continue using the product, you will need to enter your SmartBear ID credentials.",
					"Release the license")) {
				tokenManager.logout();
			}
		} else {
			LicenseBootstrap.getInstance().acquireSlmLicenses();
		}
		updateLoginButtonIcon();
	}

	private void build() {
		final JPanel description = panelBuilder.withPanelStyle(new LicenseStyles.DescriptionPanelStyle()).addTo(this);
		labelBuilder
				.withText(String.format(LicenseManagerMessages.DIALOG_S_DESCRIPTION_LABEL, LicenseManagerMessages.LICENSE_MANAGER_DIALOG_DESCRIPTION))
				.withBorder(BorderFactory.createEmptyBorder())
				.addTo(description);

        ButtonBuilder toolbarButtonBuilder = ButtonBuilder.toolbarWhiteButton();
        Button proxySettings = new Button(toolbarButtonBuilder);
        proxySettings.setToolTipText(LicenseManagerMessages.SET_PROXY_SETTINGS_BUTTON_TOOLTIP);
        proxySettings.addActionListener(e -> handleProxySettings());
        proxySettings.setIcon(GEAR_ICON);
        description.add(proxySettings);

        // loginButton has to exist before updateLoginButtonIcon runs, or setIcon would hit null.
        loginButton = new Button(toolbarButtonBuilder);
        loginButton.addActionListener(e -> handleLoginLogout());
        description.add(loginButton);
        updateLoginButtonIcon();

		// The view receives dispose as a callback so that it can close the dialog itself.
		content = licenseViewFactory.createLicenseManagerView(this, licensedModule, this::dispose);
        add(content);

		final JPanel buttons = panelBuilder.withPanelStyle(new LicenseStyles.RightButtonsPanelStyle()).addTo(this);
		final JButton closeButton = buttonBuilder
				.withText(LicenseManagerMessages.CLOSE_BUTTON_TEXT)
				.withActionListener(x -> handleClose())
				.addTo(buttons);

		// Focus is requested later on the event thread, after the dialog has been laid out.
		UISupport.invokeLater(closeButton::requestFocus);
	}

	/**
	 * True when a user profile is present or temporary access was used.
	 */
	private boolean shouldLogout() {
		UserProfile currentUser = tokenManager.getCurrentUser();
		boolean temporaryAccessUsed = tokenManager.isTemporaryAccessUsed();
		return currentUser != null || temporaryAccessUsed;
	}

	private void updateLoginButtonIcon() {
		if(shouldLogout()) {
			loginButton.setIcon(SLM_LOGOUT_ICON);
			loginButton.setToolTipText("Log out and release the licenses to make them available for use on another computer.");
		} else {
			loginButton.setIcon(SLM_LOGIN_ICON);
			loginButton.setToolTipText("Get the license by using your SmartBear ID or SwaggerHub credentials.");
		}
	}

    /**
     * content is nulled after release so that a second dispose does not release it again.
     */
    @Override
    public void dispose() {
		super.dispose();
		if (content != null) {
			content.release();
			content = null;
		}
	}
}
