/*
 * Builds the modal license-management window over the main frame: a header with a description and
 * three toolbar buttons (offline license key, proxy preferences, log in or out), then the view
 * made by the factory, then a Close button. The log-in/log-out button derives its state from the
 * SLM authenticator each time it is refreshed: a current user or temporary access means the next
 * click logs out. The Close button and the window's close control post a
 * ShowStartupTutorialMessage on the event bus, but Escape and the view's own dispose callback do
 * not. Disposal releases the content view once and clears it.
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
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.ui.swing.CustomButtonBuilder;
import com.welvitro.ready.license.ui.views.LicenseStyles;
import com.welvitro.ready.license.ui.wizard.install.LicenseSource;
import com.welvitro.ready.slm.SlmToolsFactory;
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
    /**
     * Used as the minimum size, so pack() can make the dialog larger but never smaller than this.
     */
    public static final Dimension DIALOG_DIMENSION = new Dimension(916, 600);
    /**
     * The icons are loaded once when the class loads and are shared by every instance of the
     * dialog.
     */
    private static final ImageIcon GEAR_ICON = SVGCollectionManager
            .getOrCreateImage("/preferences_sienna.svg", SVGIconState.DEFAULT);
    private static final ImageIcon SLM_LOGIN_ICON = SVGCollectionManager.getOrCreateImage("/slm_login.svg",
            SVGIconState.DEFAULT);
    private static final ImageIcon SLM_LOGOUT_ICON = SVGCollectionManager.getOrCreateImage("/slm_logout.svg",
            SVGIconState.DEFAULT);

    private final LicenseViewFactory licenseViewFactory;
    private final LicensedModule licensedModule;

    private final JPanelBuilder panelBuilder = new JPanelBuilder();
    private final JLabelBuilder labelBuilder = new JLabelBuilder();
    private final JButtonBuilder buttonBuilder = new CustomButtonBuilder();

    /**
     * Fetched when the dialog is created; the paper-license and log-in/log-out handlers all go
     * through this one factory.
     */
    private final SlmToolsFactory slmToolsFactory = LicenseBootstrap.getSlmToolsFactory();

    /**
     * Assigned in build() and set back to null in dispose(), which guards against releasing the
     * view twice.
     */
    private LicenseManagerView content;
    /**
     * Must be assigned before updateLoginButtonIcon() runs; build() creates it just before the
     * first refresh, and its handler can only fire afterwards.
     */
    private Button loginButton;

    public LicenseManagerDialog(LicenseViewFactory licenseViewFactory, LicensedModule licensedModule) {
        // The true flag makes the dialog modal, so while it is visible it blocks input to the main
        // frame.
        super(UISupport.getMainFrame(), LicenseManagerMessages.LICENSE_MANAGER_DIALOG_TITLE, true);
        setLayout(LicenseStyles.dialogWithHeaderLayout());

        this.licenseViewFactory = licenseViewFactory;
        this.licensedModule = licensedModule;

        // Escape only disposes, so unlike the Close button it posts no tutorial message.
        registerKeyboardAction(KeyEvent.VK_ESCAPE, buildCancelActionListener());
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                EventBus.getEventBus().post(new ShowStartupTutorialMessage());
            }
        });

        // Set before pack() so packing respects the minimum size.
        setMinimumSize(LicenseManagerDialog.DIALOG_DIMENSION);

        // The components must exist before pack() so the computed size fits them.
        build();

        pack();
    }

    private ActionListener buildCancelActionListener() {
        return e -> dispose();
    }

    private void registerKeyboardAction(int keyCode, ActionListener listener) {
        // WHEN_IN_FOCUSED_WINDOW fires the action whichever component holds focus, and the
        // modifier mask of 0 matches the key only when pressed without modifiers.
        getRootPane().registerKeyboardAction(
                listener,
                KeyStroke.getKeyStroke(keyCode, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    private void handleClose() {
        // Disposing first releases the content view before the tutorial message is posted.
        dispose();
        EventBus.getEventBus().post(new ShowStartupTutorialMessage());
    }

    private void handlePaperLicense() {
        slmToolsFactory.getLicenses().acquireLicenseKey();
    }

    private void handleProxySettings() {
        SoapUIPreferencesAction.getInstance().show(SoapUIPreferencesAction.PROXY_SETTINGS);
    }

    /**
     * The same button logs out or logs in depending on shouldLogout(); in both branches the icon
     * is refreshed afterwards, including when the user declines the confirmation, so it always
     * matches the authenticator's state after the call.
     */
    private void handleLoginLogout() {
        if (shouldLogout()) {
            boolean confirmLogout = UISupport.getDialogs().confirm("Do you want to release the license?\nNote: your license will be released on the server and then can be used on another machine.\nTo continue using the product, you will need to enter your SmartBear ID credentials.",
                    "Release the license");
            if (confirmLogout) {
                slmToolsFactory.getAuthenticator().logout();
            }
        } else {
            UserPreferences userPreferences = new UserPreferences();
            // Records ONLINE as the license source in the user preferences before licenses are
            // acquired.
            userPreferences.setLicenseSource(LicenseSource.ONLINE.name());
            LicenseBootstrap.acquireSlmLicenses();
        }
        updateLoginButtonIcon();
    }

    private void build() {
        // Components are added to the dialog in this order: header panel, content view, button
        // panel.
        JPanel headerPanel = panelBuilder.withPanelStyle(new LicenseStyles.DescriptionPanelStyle()).addTo(this);

        // The description is wrapped by the HTML template, which sets its font size.
        labelBuilder
                .withText(String.format(LicenseManagerMessages.DIALOG_S_DESCRIPTION_LABEL,
                        LicenseManagerMessages.LICENSE_MANAGER_DIALOG_DESCRIPTION))
                .withBorder(BorderFactory.createEmptyBorder())
                .addTo(headerPanel);

        // One builder is shared so the three toolbar buttons get the same look.
        ButtonBuilder toolbarButtonBuilder = ButtonBuilder.toolbarWhiteButton();

        Button paperLicenseButton = new Button(toolbarButtonBuilder);
        paperLicenseButton.setToolTipText(LicenseManagerMessages.PAPER_LICENSE_BUTTON_TOOLTIP);
        paperLicenseButton.addActionListener(e -> handlePaperLicense());
        paperLicenseButton.setIcon(InstallLicenseKeyDialog.LICENSE_KEY_ICON);
        headerPanel.add(paperLicenseButton);

        Button proxyButton = new Button(toolbarButtonBuilder);
        proxyButton.setToolTipText(LicenseManagerMessages.SET_PROXY_SETTINGS_BUTTON_TOOLTIP);
        proxyButton.addActionListener(e -> handleProxySettings());
        proxyButton.setIcon(GEAR_ICON);
        headerPanel.add(proxyButton);

        // Created without an icon or tooltip; updateLoginButtonIcon() sets both from the current
        // login state.
        loginButton = new Button(toolbarButtonBuilder);
        loginButton.addActionListener(e -> handleLoginLogout());
        headerPanel.add(loginButton);
        updateLoginButtonIcon();

        // The view receives the dialog, the module and this::dispose, so it can close the dialog
        // itself; that path skips the tutorial message.
        content = licenseViewFactory.createLicenseManagerView(this, licensedModule, this::dispose);
        add(content);

        JPanel buttonPanel = panelBuilder.withPanelStyle(new LicenseStyles.RightButtonsPanelStyle()).addTo(this);
        JButton closeButton = buttonBuilder
                .withButtonStyle(ButtonStyle.MODAL_DIALOG)
                .withText(LicenseManagerMessages.CLOSE_BUTTON_TEXT)
                .withActionListener(e -> handleClose())
                .addTo(buttonPanel);
        // Deferred to the event queue because the button is not yet displayable while the
        // constructor is still running.
        UISupport.invokeLater(closeButton::requestFocus);
    }

    /**
     * Returns true when a user profile is present, otherwise the temporary-access flag; for
     * example, no user but temporary access in use still counts as logged in.
     */
    private boolean shouldLogout() {
        SlmAuthenticator authenticator = slmToolsFactory.getAuthenticator();
        UserProfile currentUser = authenticator.getCurrentUser();
        boolean temporaryAccessUsed = authenticator.isTemporaryAccessUsed();
        if (currentUser != null) {
            return true;
        }
        return temporaryAccessUsed;
    }

    /**
     * Switches the icon and tooltip between the log-out and log-in variants using the same test
     * the click handler uses.
     */
    private void updateLoginButtonIcon() {
        if (shouldLogout()) {
            loginButton.setIcon(SLM_LOGOUT_ICON);
            loginButton.setToolTipText("Log out and release the licenses to make them available for use on another computer.");
        } else {
            loginButton.setIcon(SLM_LOGIN_ICON);
            loginButton.setToolTipText("Get the license by using your SmartBear ID or SwaggerHub credentials.");
        }
    }

    @Override
    public void dispose() {
        // The window is disposed first, then the view is released; clearing the field makes a
        // second dispose() skip the release.
        super.dispose();

        if (content != null) {
            content.release();
            content = null;
        }
    }

}
