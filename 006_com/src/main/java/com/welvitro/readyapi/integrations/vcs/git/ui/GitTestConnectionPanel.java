/*
 * Base panel for testing a Git connection with the credentials held in credential storage under a
 * fixed id. The constructor stacks a subclass-supplied title panel, a notification area and a
 * subclass-supplied content panel. Subclasses also report their height, while the width defaults
 * to 600. testConnection builds a provider from the stored credentials, checks the given
 * repository URL, and reports success or the error message in the notification area.
 */
package com.welvitro.readyapi.integrations.vcs.git.ui;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.plugins.vcs.VcsIntegrationException;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.types.TupleList;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.readyapi.integrations.vcs.git.GitException;
import com.welvitro.readyapi.integrations.vcs.git.auth.GitCredentialStorage;
import com.welvitro.readyapi.integrations.vcs.git.provider.ProviderFactory;
import com.welvitro.readyapi.integrations.vcs.git.ui.manage.GitNotificationArea;

import java.awt.Color;
import java.awt.Component;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public abstract class GitTestConnectionPanel extends JPanel {
    private static final MessageSupport messages = MessageSupport.getMessages(GitTestConnectionPanel.class);
    protected static final Color BORDER_COLOR = Color.decode("#D8DDE4");
    private static final int defaultWidth = 600;
    private final UUID credentialsId;
    private final GitNotificationArea notificationArea;
    /**
     * Visible within the package, including subclasses there; it is null when the single-argument
     * constructor is used.
     */
    final TupleList<WsdlProjectPro, String> projectList;

    public GitTestConnectionPanel(@Nonnull UUID credentialsId, TupleList<WsdlProjectPro, String> projectList) {
        super();

        // hidemode 3 drops invisible components from the layout, so they take no space and their
        // 20-pixel row gaps collapse.
        this.setLayout(new MigLayout("wrap, hidemode 3", "0[grow, fill]0", "0[]20[]20[]0"));
        this.credentialsId = credentialsId;
        this.projectList = projectList;

        setBackground(GlobalStyles.Dialog.DARK_BACKGROUND_COLOR);

        notificationArea = new GitNotificationArea();

        // getTitlePanel and getContentPanel are called from this constructor, before any subclass
        // constructor body runs, so overrides must not depend on subclass fields assigned there.
        add(getTitlePanel());
        add(notificationArea, "span 2, growx");
        add(getContentPanel());
    }

    protected abstract Component getContentPanel();

    public GitTestConnectionPanel(@Nonnull UUID uuid) {
        this(uuid, null);
    }

    public UUID getCredentialsId() {
        return this.credentialsId;
    }

    public abstract int getCustomHeight();

    public int getCustomWidth() {
        return defaultWidth;
    }


    protected abstract Component getTitlePanel();

    /**
     * Clears the previous result first so only this check's outcome is shown. The credentials are
     * read from storage on every call, so changes saved after construction are used.
     */
    void testConnection(String repoUrl) {
        notificationArea.hideInfo();

        try {
            ProviderFactory.createProvider(GitCredentialStorage.instance().getCredentials(credentialsId))
                    .checkRepository(repoUrl);

            notificationArea.showSuccessInfo(messages.get("GitTestConnectionPanel.ConnectedSuccess.Message"));
        } catch (VcsIntegrationException | GitException ex) {
            // Both exception types show their own message text as a warning; no other exception is
            // caught here.
            notificationArea.showWarningInfo(ex.getMessage());
        }
    }
}
