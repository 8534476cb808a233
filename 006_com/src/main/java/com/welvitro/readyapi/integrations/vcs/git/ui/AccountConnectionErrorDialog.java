/*
 * Shows a fixed-size warning dialog about a failed Git account connection and lets the user
 * re-authenticate the stored credentials it is given an id for. The base dialog's panel builders
 * create messagePane and actionButton, and the constructor then sets the button text and the HTML
 * message on them. Pressing the action button records an analytics event and marks the answer as
 * yes. It then runs the re-authentication flow that matches the stored credential type, writes any
 * new credentials back under the same id, and closes the dialog.
 */
package com.welvitro.readyapi.integrations.vcs.git.ui;

import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.welvitro.analytics.Analytics;
import com.welvitro.analytics.impl.events.integrations.git.account.AccountConnectionError;
import com.welvitro.ready.core.Logging;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.util.RoundedCornerBorder;
import com.welvitro.readyapi.integrations.vcs.git.AuthException;
import com.welvitro.readyapi.integrations.vcs.git.GitException;
import com.welvitro.readyapi.integrations.vcs.git.auth.Credentials;
import com.welvitro.readyapi.integrations.vcs.git.auth.GitCredentialStorage;
import com.welvitro.readyapi.integrations.vcs.git.auth.GitHubProviderCredentials;
import com.welvitro.readyapi.integrations.vcs.git.provider.ProviderFactory;
import com.welvitro.readyapi.integrations.vcs.git.providers.github.GitHubOAuth2;
import com.welvitro.soapui.ui.components.Button;
import com.welvitro.soapui.ui.components.ButtonFactory;
import com.welvitro.soapui.ui.dialogs.BaseDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.UUID;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public class AccountConnectionErrorDialog extends BaseDialog {
    /**
     * Resource bundle for this class; the two-argument constructor reads the default title and
     * button text from it.
     */
    private static final MessageSupport messages = MessageSupport.getMessages(AccountConnectionErrorDialog.class);

    private static final int dialogWidth = 610;
    private static final int dialogHeight = 331;
    private static final Color borderColor = GlobalStyles.Common.HORIZONTAL_LINE_COLOR;
    private static final Color backgroundColor = Color.decode("#FFF2DE");
    private static final String iconPath = "/git_warning.png";
    private static final ImageIcon warningIcon = UISupport.createImageIcon(iconPath);
    private static final int buttonWidth = 105;
    private static final Font messageFont = GlobalStyles.Fonts.createRegular(14);
    private Button actionButton;
    private JEditorPane messagePane;
    private UUID credentialsId;
    /**
     * Becomes true as soon as the action button is pressed, even if the re-authentication that
     * follows is cancelled or fails; it stays false when the dialog is closed any other way.
     */
    private boolean yesAnswer = false;

    /**
     * Needs actionButton and messagePane to be assigned already, by createActionButton and
     * buildMessageArea, once super(title) returns; otherwise the setText calls throw
     * NullPointerException. The message is rendered as HTML because messagePane uses the text/html
     * content type.
     */
    public AccountConnectionErrorDialog(String title, String mesage, UUID credentialsId, String actionText) {
        super(title);
        this.credentialsId = credentialsId;
        actionButton.setText(actionText);
        // Giving preferred, minimum and maximum the same size pins the dialog at 610 by 331
        // pixels.
        Dimension dimension = new Dimension(dialogWidth, dialogHeight);
        this.setPreferredSize(dimension);
        this.setMinimumSize(dimension);
        this.setMaximumSize(dimension);
        messagePane.setText(mesage);
    }

    /**
     * Uses the localized default title and the fix-account button label.
     */
    public AccountConnectionErrorDialog(String message, UUID credentialsId) {
        this(messages.get("AccountConnectionErrorDialog.Title"), message, credentialsId,
                messages.get("AccountConnectionErrorDialog.FixAccount.Button.Text"));
    }

    public boolean isYesAnswer() {
        return yesAnswer;
    }

    private ActionListener createActionListener() {
        return event -> {
            authenticate();
        };
    }

    /**
     * Runs on the action button's event. The type of the credentials looked up by id picks the
     * flow, and a type matched by no case goes straight to dispose.
     */
    private void authenticate() {
        Analytics.getAnalyticsManager().trackEvent(new AccountConnectionError(true));
        yesAnswer = true;
        Credentials credentials = GitCredentialStorage.instance().getCredentials(credentialsId);
        switch (credentials.getType()) {
            case GIT_SSH:
            case GIT_HTTPS:
                // SSH and HTTPS credentials share one dialog; a null result, for example after
                // cancelling, leaves the stored credentials unchanged.
                SimpleGitAuthenticationDialog sshAuthDialog = new SimpleGitAuthenticationDialog(credentials);
                UISupport.showDialog(sshAuthDialog);
                credentials = sshAuthDialog.getCredentials();
                if (credentials != null) {
                    GitCredentialStorage.instance().setCredentials(credentialsId, credentials);
                }
                break;
            case GITHUB:
                // Declared outside the try so the finally block can release it even when authorize
                // or the account lookup throws.
                GitHubOAuth2 auth = null;
                try {
                    auth = new GitHubOAuth2();
                    auth.authorize();
                    // The new credentials carry only the access token. The account name is fetched
                    // from the provider before storing, so an AuthException or GitException on
                    // either step stores nothing and is only logged.
                    credentials = new GitHubProviderCredentials(null, auth.getAccessToken());
                    credentials.setName(ProviderFactory.createProvider(credentials).getAccount().getName());
                    GitCredentialStorage.instance().setCredentials(credentialsId, credentials);
                } catch (AuthException | GitException e) {
                    Logging.logError(e);
                } finally {
                    if (auth != null) {
                        auth.release();
                    }
                }
                break;
            case GITHUB_ENTERPRISE:
                // The enterprise dialog is prefilled from the existing credentials, and its
                // getCredentials returns those same credentials if Connect never completed, so
                // they are written back unchanged.
                GitHubEnterpriseAuthDialog authDialog = new GitHubEnterpriseAuthDialog(credentials);
                UISupport.showDialog(authDialog);
                credentials = authDialog.getCredentials();
                if (credentials != null) {
                    GitCredentialStorage.instance().setCredentials(credentialsId, credentials);
                }
                break;
        }
        // Closes this dialog after every branch, including the logged-failure and cancelled paths.
        dispose();
    }

    @Override
    protected JPanel buildMessagePanel() {
        // One growing column with 20-pixel side insets and a 24-pixel top gap; the top and bottom
        // matte lines separate the message from the title and the buttons.
        JPanel messagePanel = new JPanel(new MigLayout("", "20[grow, fill]20", "24[]10"));
        messagePanel.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, borderColor));
        final JPanel messageArea = buildMessageArea();
        messagePanel.add(messageArea);
        return messagePanel;
    }

    private JPanel buildMessageArea() {
        // Two columns: the icon at its natural size, then the scrollable message filling the
        // remaining width.
        JPanel messageArea = new JPanel(new MigLayout("", "10[]0[grow, fill]10", "10[grow, fill]10"));
        messageArea.setBorder(new RoundedCornerBorder(borderColor));
        messageArea.setBackground(backgroundColor);
        JLabel warningImageLabel = new JLabel();
        warningImageLabel.setIcon(warningIcon);
        messageArea.add(warningImageLabel);
        // Stored in the field because the constructor writes the message into it after the base
        // dialog has built this panel.
        messagePane = new JEditorPane("text/html", "");
        messagePane.setOpaque(true);
        messagePane.setEditable(false);
        messagePane.setFocusable(false);
        messagePane.setFont(messageFont);
        messagePane.setBackground(backgroundColor);
        // Makes the HTML renderer use the component font and background set above instead of its
        // own defaults.
        messagePane.putClientProperty("JEditorPane.honorDisplayProperties", Boolean.valueOf(true));
        JScrollPane scrollPane = new JScrollPane(messagePane);
        scrollPane.setBorder(null);
        scrollPane.setOpaque(true);
        messageArea.add(scrollPane);
        return messageArea;
    }

    @Override
    protected JPanel buildBottomButtonsPanel() {
        // push keeps the action button and the cancel button right-aligned, with the action button
        // first.
        JPanel buttonsPanel = new JPanel(new MigLayout("", "push[]8[]16", "10[]10"));
        buttonsPanel.add(createActionButton());
        buttonsPanel.add(buildCancelButton());
        return buttonsPanel;
    }

    private Button createActionButton() {
        // Kept in the field so the constructor can set its label afterwards.
        actionButton = ButtonFactory.createDefaultActionButton();
        actionButton.addActionListener(createActionListener());
        // Fixed at 105 by 24 so the label length does not resize the button.
        Dimension buttonDimension = new Dimension(buttonWidth, 24);
        actionButton.setMinimumSize(buttonDimension);
        actionButton.setPreferredSize(buttonDimension);
        actionButton.setMaximumSize(buttonDimension);
        return actionButton;
    }

}
