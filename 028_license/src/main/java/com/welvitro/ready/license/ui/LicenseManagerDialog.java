/*
 * Shows a modal license management dialog over the main frame, with a description header, a
 * license view from the factory and a Close button. When the license service reports UBL enabled,
 * the header also gets a proxy-settings button and a login/logout button, both driven by the token
 * manager. The constructor must settle isUblEnabled and tokenManager before build runs, because
 * build decides on those buttons and sets the login icon straight away. Closing through the window
 * control or the Close button posts a ShowStartupTutorialMessage on the event bus, and dispose
 * releases the embedded view at most once.
 */
package com.welvitro.ready.license.ui;

import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.onboarding.ShowStartupTutorialMessage;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.license.LicenseBootstrap;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.ui.views.LicenseStyles;
import com.welvitro.ready.ubl.tokens.DefaultTokenManager;
import com.welvitro.ready.ubl.tokens.TokenManager;
import com.welvitro.ready.ubl.tokens.UserProfile;
import com.welvitro.ready.ui.swing.JButtonBuilder;
import com.welvitro.ready.ui.swing.JLabelBuilder;
import com.welvitro.ready.ui.swing.JPanelBuilder;
import com.welvitro.ready.util.ScreenHelper;
import com.welvitro.soapui.ui.components.Button;
import com.welvitro.soapui.ui.components.ButtonBuilder;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import jiconfont.icons.FontAwesome;
import jiconfont.swing.IconFontSwing;

/**
 * Dialog for managing licenses.
 *
 */

public class LicenseManagerDialog extends JDialog
{
    /**
     * The icons are static, so they are loaded once per class; the two font icons use a size of 20
     * passed through ScreenHelper scaling and are drawn in black.
     */
    private static final ImageIcon GEAR_ICON = UISupport.createImageIcon("/preferences_sienna.svg");
    private static final Icon LOGIN_ICON = IconFontSwing.buildIcon(FontAwesome.SIGN_IN, ScreenHelper.getScaledValue(20), Color.BLACK);
    private static final Icon LOGOUT_ICON = IconFontSwing.buildIcon(FontAwesome.SIGN_OUT, ScreenHelper.getScaledValue(20), Color.BLACK);
    private final LicenseViewFactory licenseViewFactory;
    private final LicensedModule licensedModule;
    private final JPanelBuilder panelBuilder = new JPanelBuilder();
    private final JLabelBuilder labelBuilder = new JLabelBuilder();
    private final JButtonBuilder buttonBuilder = new JButtonBuilder();
    /**
     * Read once in the constructor, so a later change to the service's UBL flag does not add or
     * remove the header buttons.
     */
    private final boolean isUblEnabled;

    /**
     * Set in build and cleared in dispose, so null marks a view that has already been released.
     */
    private LicenseManagerView content;
    /**
     * loginButton and tokenManager are assigned only when UBL is enabled; the methods that use
     * them are reached only from the UBL header buttons and from build's UBL branch.
     */
    private Button loginButton;
    private TokenManager tokenManager;

    private ActionListener buildCancelActionListener()
    {
        // Escape goes straight to dispose, so unlike the window close control and the Close button
        // it posts no startup tutorial message.
        return event -> dispose();
    }

    private void registerKeyboardAction(int keyCode, ActionListener actionListener)
    {
        // WHEN_IN_FOCUSED_WINDOW makes the bare key work wherever focus sits inside the dialog.
        getRootPane().registerKeyboardAction(actionListener, KeyStroke.getKeyStroke(keyCode, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }


    public LicenseManagerDialog(LicenseViewFactory licenseViewFactory, LicensedModule licensedModule)
    {
        // The true argument makes the dialog modal, and it is owned by the main frame.
        super(UISupport.getMainFrame(), LicenseManagerMessages.LICENSE_MANAGER_DIALOG_TITLE, true);

        setLayout(LicenseStyles.getDialogWithHeaderLayout());

        this.licenseViewFactory = licenseViewFactory;
        this.licensedModule = licensedModule;

        registerKeyboardAction(KeyEvent.VK_ESCAPE, buildCancelActionListener());

        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                // windowClosing fires when the user asks the window system to close the dialog;
                // calling dispose does not trigger it.
                EventBus.getEventBus().post(new ShowStartupTutorialMessage());
            }
        });

        // This must come before build, whose UBL branch calls updateLoginButtonIcon and therefore
        // tokenManager.
        this.isUblEnabled = LicenseManagerServiceFactory.getInstance().isUblEnabled();
        if (isUblEnabled)
        {
            this.tokenManager = DefaultTokenManager.getInstance();
        }

        setMinimumSize(ScreenHelper.getScaledDimension(916, 600));

        // build adds the components and pack then sizes the dialog to them; the scaled minimum of
        // 916 by 600 is set before both.
        build();
        pack();
    }

    private void handleClose()
    {
        // Disposes first, then posts the tutorial message, which matches what the window-closing
        // path sends.
        dispose();

        EventBus.getEventBus().post(new ShowStartupTutorialMessage());
    }

    private void handleProxySettings()
    {
        ProxySettingsDialog dialog = new ProxySettingsDialog(this);
        // showModal blocks until the proxy dialog closes and reports whether the settings changed;
        // cancelling, or leaving them unchanged, skips the reacquire.
        boolean proxySettingsChanged = dialog.showModal();
        if(proxySettingsChanged) {
            // proxy settings changed, try to reacquire the license with the new proxy settings
            reacquireLicenses();
        }
    }

    private void handleLoginLogout()
    {
        // Logs out only after the user confirms, and cancelling leaves the session as it was.
        if (shouldLogout())
        {
            if (UISupport.getDialogs().confirm(
                    "Are you sure you want to log out?" +
                            "\nNote: your licensed session will be terminated" +
                            "\nIf you want to log in back it may require to re-enter your credentials.",
                    "Log out"))
            {
                tokenManager.logout();
            }
        }
        else
        {
            // When no logout applies, asks LicenseBootstrap to acquire UBL licenses with its flag
            // set to true.
            LicenseBootstrap.getInstance().acquireUlbLicenses(true);
        }
        // Runs after either branch, so the icon follows the new token state, or stays the same if
        // the user cancelled.
        updateLoginButtonIcon();
    }

    private void reacquireLicenses() {
        // Logs in to UBL first, then reinitialises the license managers with the flag true.
        LicenseBootstrap.loginToUbl();
        LicenseBootstrap.initializeUblLicenseManagers(true);
    }

    private void build()
    {
        // The same panelBuilder serves the header and the button row, and each use sets its style
        // again before addTo.
        final JPanel dialogHeaderPanel = (JPanel) panelBuilder
                .withPanelStyle(new LicenseStyles.DescriptionPanelStyle())
                .addTo(this);

        // The description text is placed into the 9px HTML wrapper from
        // DIALOG_S_DESCRIPTION_LABEL.
        labelBuilder
                .withText(String.format(LicenseManagerMessages.DIALOG_S_DESCRIPTION_LABEL,
                        LicenseManagerMessages.LICENSE_MANAGER_DIALOG_DESCRIPTION))
                .withBorder(BorderFactory.createEmptyBorder())
                .addTo(dialogHeaderPanel);

        if (isUblEnabled)
        {
            // Both header buttons share this toolbar style builder.
            ButtonBuilder commonButtonBuilder = ButtonBuilder.toolbarWhiteButton();

            Button proxySettingsButton = new Button(commonButtonBuilder);
            proxySettingsButton.setToolTipText(LicenseManagerMessages.SET_PROXY_SETTINGS_BUTTON_TOOLTIP);
            proxySettingsButton.addActionListener((e) -> handleProxySettings());
            proxySettingsButton.setIcon(GEAR_ICON);
            dialogHeaderPanel.add(proxySettingsButton);

            loginButton = new Button(commonButtonBuilder);
            loginButton.addActionListener((e) -> handleLoginLogout());
            dialogHeaderPanel.add(loginButton);
            updateLoginButtonIcon();
        }

        // The view gets this::dispose as its close handler, so it can close the dialog and trigger
        // the release in dispose.
        content = licenseViewFactory.createLicenseManagerView(this, licensedModule, this::dispose);
        add(content);

        final JPanel rightButtonsPanel = (JPanel) panelBuilder
                .withPanelStyle(new LicenseStyles.RightButtonsPanelStyle())
                .addTo(this);

        buttonBuilder
                .withText(LicenseManagerMessages.CLOSE_BUTTON_TEXT)
                .withActionListener((e) -> handleClose())
                .addTo(rightButtonsPanel);
    }


    /**
     * Returns true when a user profile is present, or when no user is present but temporary access
     * was used; a null user with no temporary access gives false, which shows the login icon.
     */
    private boolean shouldLogout()
    {
        UserProfile currentUser = tokenManager.getCurrentUser();
        boolean temporaryAccessUsed = tokenManager.isTemporaryAccessUsed();
        if (currentUser == null)
        {
            return temporaryAccessUsed;
        }
        return true;
    }

    /**
     * Switches the icon and tooltip between the two states that shouldLogout reports.
     */
    private void updateLoginButtonIcon()
    {
        if (shouldLogout())
        {
            loginButton.setIcon(LOGOUT_ICON);
            loginButton.setToolTipText("Log out");
        }
        else
        {
            loginButton.setIcon(LOGIN_ICON);
            loginButton.setToolTipText("Log in with your Smartbear ID or SwaggerHub credentials");
        }
    }

    @Override
    public void dispose()
    {
        // super.dispose runs first, then the view is released; setting content to null makes a
        // second dispose call skip the release.
        super.dispose();

        if (content != null)
        {
            content.release();
            content = null;
        }
    }
}
