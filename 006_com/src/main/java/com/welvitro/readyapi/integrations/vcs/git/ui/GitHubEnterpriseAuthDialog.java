/*
 * Collects a GitHub Enterprise server address and access token and turns them into provider
 * credentials. When the dialog is given existing credentials, the address and token fields start
 * with that endpoint and token. Connect checks that the address parses as a URL and that the token
 * is not empty, builds new credentials, tries to fetch the account name from the provider, and
 * then closes. Callers read the result through getCredentials. Generate Token validates the same
 * address and passes it to the enterprise auth helper, showing any AuthException as an error.
 */
package com.welvitro.readyapi.integrations.vcs.git.ui;

import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.Logging;
import com.welvitro.ready.ui.dialogs.ReadyApiBaseDialog;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.readyapi.integrations.vcs.git.AuthException;
import com.welvitro.readyapi.integrations.vcs.git.GitException;
import com.welvitro.readyapi.integrations.vcs.git.auth.Credentials;
import com.welvitro.readyapi.integrations.vcs.git.auth.GitHubEnterpriseProviderCredentials;
import com.welvitro.readyapi.integrations.vcs.git.provider.ProviderFactory;
import com.welvitro.readyapi.integrations.vcs.git.providers.githubenterprise.GitHubEnterpriseAuth;
import com.welvitro.soapui.ui.components.Button;
import com.welvitro.soapui.ui.components.ButtonFactory;
import com.welvitro.soapui.ui.components.FontFactory;
import com.welvitro.soapui.ui.components.HorizontalLine;
import com.welvitro.soapui.ui.components.textfield.TextField;
import com.welvitro.soapui.ui.components.textfield.TextFieldFactory;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import javax.annotation.Nullable;
import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class GitHubEnterpriseAuthDialog extends ReadyApiBaseDialog {
    private static final MessageSupport messages = MessageSupport.getMessages(GitHubEnterpriseAuthDialog.class);
    private static final String title = messages.get("GitHubEnterpriseAuthDialog.Title");
    private static final int headerFontSize = 16;
    private static final int labelFontSize = 12;
    private static final int controlHeight = 28;
    private static final Dimension dialogSize = new Dimension(600, 305);
    private TextField serverAddressField;
    private TextField tokenField;
    /**
     * Holds the constructor's credentials until Connect succeeds. Only ConnectAction reassigns
     * this private field, so after Cancel getCredentials returns whatever was passed in, which is
     * null for the no-argument constructor.
     */
    private Credentials credentials = null;

    public GitHubEnterpriseAuthDialog() {
        this(null);
    }

    public GitHubEnterpriseAuthDialog(@Nullable Credentials credentials) {
        super(title, dialogSize);
        this.credentials = credentials;
    }

    @Override
    public JComponent buildContent() {
        // Four rows with no gaps: separator line, form, separator line, buttons; wrap puts each
        // added component on its own row.
        JPanel dialogPanel = new JPanel(new MigLayout("wrap", "0[grow, fill]0",
                "0[]0[]0[]0[]0"));
        dialogPanel.add(new HorizontalLine());
        dialogPanel.add(buildAuthenticationPanel());
        dialogPanel.add(new HorizontalLine());
        dialogPanel.add(buildButtonsPanel());
        return dialogPanel;
    }

    private JPanel buildAuthenticationPanel() {
        JPanel authenticationPanel = new JPanel(new MigLayout("wrap, novisualpadding",
                "14[grow, fill]14", "10[]15[]4[]15[]4[]20"));
        authenticationPanel.setBackground(GlobalStyles.Dialog.DARK_BACKGROUND_COLOR);

        JLabel descriptionLabel = new JLabel(messages.get("GitHubEnterpriseAuthDialog.AuthenticationPanel.DescriptionLabel.Text"));
        descriptionLabel.setFont(FontFactory.createSemibold(headerFontSize));
        authenticationPanel.add(descriptionLabel);

        authenticationPanel.add(createFieldLabel(messages.get("GitHubEnterpriseAuthDialog.AuthenticationPanel.ServerAddressFieldNameLabel.Text")));

        serverAddressField = TextFieldFactory.createTextField();
        // A zero minimum width lets the field shrink with the dialog while keeping the 28-pixel
        // control height.
        serverAddressField.setMinimumSize(new Dimension(0, controlHeight));
        if (credentials != null) {
            serverAddressField.setText(credentials.getEndpoint());
        }
        authenticationPanel.add(serverAddressField);

        authenticationPanel.add(createFieldLabel(messages.get("GitHubEnterpriseAuthDialog.AuthenticationPanel.TokenFieldNameLabel.Text")));
        authenticationPanel.add(buildTokenPanel());

        return authenticationPanel;
    }


    private JLabel createFieldLabel(String text) {
        JLabel label = new JLabel(text);
        label.setFont(FontFactory.createRegular(labelFontSize));
        return label;
    }

    private JPanel buildButtonsPanel() {
        JPanel buttonsPanel = new JPanel(new MigLayout("", "push[]8[]14", "10[]10"));
        buttonsPanel.add(createConnectButton());
        buttonsPanel.add(createCancelButton());
        return buttonsPanel;
    }

    private JPanel buildTokenPanel() {
        // The token field takes the growing column, and the Generate Token button sits 8 pixels to
        // its right with a 40-pixel right inset.
        JPanel tokenPanel = new JPanel(new MigLayout("", "0[grow, fill]8[]40", "0[grow, fill]0"));
        tokenPanel.setBackground(GlobalStyles.Dialog.DARK_BACKGROUND_COLOR);
        tokenField = TextFieldFactory.createTextField();
        if (credentials != null) {
            tokenField.setText(credentials.getAccessToken());
        }
        tokenPanel.add(tokenField);
        tokenPanel.add(ButtonFactory.createWhiteButton()
                .withAction(new GenerateTokenAction())
                .withHeight(controlHeight)
                .withText(messages.get("GitHubEnterpriseAuthDialog.AuthenticationPanel.TokenPanel.GenerateTokenButton.Text")));
        return tokenPanel;
    }

    private Button createCancelButton() {
        return ButtonFactory.createWhiteButton()
                .withAction(new DefaultCancelButtonAction())
                .withHeight(controlHeight)
                .withText(messages.get("GitHubEnterpriseAuthDialog.CancelButton.Text"));
    }

    /**
     * The light style sets Connect apart as the main action beside the white Cancel button.
     */
    private Button createConnectButton() {
        return ButtonFactory.createLightButton()
                .withAction(new ConnectAction())
                .withHeight(controlHeight)
                .withText(messages.get("GitHubEnterpriseAuthDialog.ConnectButton.Text"));
    }

    public Credentials getCredentials() {
        return credentials;
    }

    private class GenerateTokenAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent e) {
            // The address is checked first so the auth helper only receives an address that
            // parses; an empty field fails this check too.
            try {
                if (!isServerAddressValid()) {
                    UISupport.showErrorMessage(messages.get("GitHubEnterpriseAuthDialog.AuthenticationPanel.IncorrectServerAddress"));
                    return;
                }
                new GitHubEnterpriseAuth(serverAddressField.getText()).generateToken();
            } catch (AuthException ex) {
                UISupport.showErrorMessage(ex);
            }
        }
    }

    private class ConnectAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent event) {
            if (!isServerAddressValid()) {
                UISupport.showErrorMessage(messages.get("GitHubEnterpriseAuthDialog.AuthenticationPanel.IncorrectServerAddress"));
                return;
            }

            // Rejects a null or empty token before any credentials are built, leaving the current
            // credentials and the open dialog untouched.
            if (StringUtils.isNullOrEmpty(tokenField.getText())) {
                UISupport.showErrorMessage(messages.get("GitHubEnterpriseAuthDialog.AuthenticationPanel.TokenTextField.MustBeNotEmpty"));
                return;
            }

            // The first constructor argument is null, as in the GitHub flow; the account name is
            // filled in below.
            credentials = new GitHubEnterpriseProviderCredentials(null,
                    tokenField.getText(), serverAddressField.getText());
            // A failed account lookup is only logged, so the credentials are kept without a name
            // and the dialog still closes.
            try {
                String name = ProviderFactory.createProvider(credentials).getAccount().getName();
                credentials.setName(name);
            } catch (GitException e) {
                Logging.logError(e);
            }
            dispose();
        }
    }

    private boolean isServerAddressValid() {
        try {
            URL url = new URL(serverAddressField.getText());
            url.toURI();
            return true;
        } catch (MalformedURLException | URISyntaxException ex) {
            return false;
        }
    }
}
