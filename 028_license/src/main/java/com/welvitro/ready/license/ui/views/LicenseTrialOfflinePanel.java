/*
 * Offers an offline way to start a trial when downloading one failed. The top row retries the
 * download, and the lower section shows the trial URL with a copy button and lets the user pick a
 * license file to install. Both paths go through StartTrialAction using the parameters' download
 * key. On success, onClose clears the stored download key and asks the view handler to close the
 * main dialog; on failure the panel stays open so the user can try again.
 */
package com.welvitro.ready.license.ui.views;

import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.components.FileFormComponent;
import com.welvitro.ready.license.LicenseBootstrap;
import com.welvitro.ready.license.ModuleLicenseInfo;
import com.welvitro.ready.license.action.StartTrialAction;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.ui.callback.LicenseManagerViewHandler;
import com.welvitro.ready.license.util.LicenseFileUtil;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseTrialOfflinePanel extends JPanel {
    /**
     * The texts are looked up once, when the class loads.
     */
    private static final MessageSupport messages = MessageSupport.getMessages(LicenseTrialOfflinePanel.class);
    private static final String NO_NET_LABEL = messages.get("LicenseTrialOfflinePanel.NorthPanel.Label");
    private static final String TRY_AGAIN_BUTTON = messages.get("LicenseTrialOfflinePanel.NorthPanel.Button");

    private static final String TRIAL_LINK_LABEL = messages.get("LicenseTrialOfflinePanel.SouthPanel.Label");
    private static final String COPY_TEXT_BUTTON = messages.get("LicenseTrialOfflinePanel.SouthPanel.Button");
    private static final String SELECT_FILE_LABEL = messages.get("LicenseTrialOfflinePanel.SouthPanel.SelectLicense.Label");
    private static final String BROWSE_TOOLTIP = messages.get("LicenseTrialOfflinePanel.SouthPanel.SelectLicense.Textfield.Tooltip");

    private static Logger logger = LoggerFactory.getLogger(LicenseTrialOfflinePanel.class);

    private StartTrialAction startTrialAction;
    private StartTrialAction.Parameters parameters;
    private LicenseManagerViewHandler callbackHolder;

    public LicenseTrialOfflinePanel(final StartTrialAction startTrialAction,
                                    final StartTrialAction.Parameters parameters,
                                    final LicenseManagerViewHandler callbackHolder) {
        // A single column whose rows hold the north panel, the separator and the south panel, with
        // a 20px gap at the bottom.
        super(new MigLayout("wrap",
                "8[grow]8",
                "8[]8[]8[]20"));

        this.startTrialAction = startTrialAction;
        this.parameters = parameters;
        this.callbackHolder = callbackHolder;

        build();
    }

    private void build() {
        add(createNorthPanel());
        JSeparator separator = new JSeparator(SwingConstants.HORIZONTAL);
        separator.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY, 5));
        add(separator, "grow");
        add(createSouthPanel());
    }

    private JPanel createNorthPanel() {
        JPanel northPanel = new JPanel(new MigLayout("",
                "8[]16[]8",/*(constraintStr +){columns} ,gap #{min-size} [{columns-min-size}] [(!|push|pushx|grow|growx)] #{max-size}*/
                "8[]8"));
        northPanel.add(createLabel(NO_NET_LABEL));
        northPanel.add(createTryAgainButton());
        return northPanel;
    }

    private JButton createTryAgainButton() {
        JButton button = new JButton(TRY_AGAIN_BUTTON);
        button.addActionListener(event -> {
            // The URL and key are read at each click, and the boolean result decides whether the
            // dialog closes.
            URL url = parameters.getUrlToDownloadTrial();
            String key = parameters.getDownloadKey();
            onClose(startTrialAction.downloadAndInstallLicense(url, key));
        });
        return button;
    }

    private JPanel createSouthPanel() {
        JPanel panel = new JPanel(new MigLayout("wrap",
                "8[]8",
                "8[]4[]8[]24[]4[]8[]8"));

        JTextArea linkLabelArea = createTextAreaLabel(TRIAL_LINK_LABEL);
        URL url = parameters.getUrlToDownloadTrial();
        // A null URL shows empty text, so the copy button then copies an empty string.
        JTextArea urlArea = createTextArea(url != null ? url.toString() : "");
        urlArea.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.BLACK),
                BorderFactory.createEmptyBorder(0, 2, 0, 2)));
        JButton copyButton = new JButton(COPY_TEXT_BUTTON);
        // Copies the area's current text; a null owner means nothing is notified when the
        // clipboard is later replaced.
        copyButton.addActionListener(event -> Toolkit.getDefaultToolkit().getSystemClipboard()
                .setContents(new StringSelection(urlArea.getText()), null)
        );

        JTextArea selectFileLabelArea = createTextAreaLabel(SELECT_FILE_LABEL);
        FileFormComponent licenseFileField = new FileFormComponent(BROWSE_TOOLTIP);
        JButton installButton = new JButton("Install license...");
        installButton.setToolTipText("Install the license to start using the product.");
        installButton.addActionListener(event -> {
            // An unreadable or unsupported file gives an empty list and the "Empty" error. Only
            // the first license read is checked for being a trial, but installLicensesFromFile is
            // then given the whole file.
            String filePath = licenseFileField.getValue();
            File file = new File(filePath);
            List<ModuleLicenseInfo> licenses = readLicenseFromFile(file);
            if (licenses.isEmpty()) {
                UISupport.showLicenseError(messages.get("LicenseTrialOfflinePanel.SouthPanel.InstallLicense.Empty"));
            } else if (!licenses.get(0).isTrial()) {
                UISupport.showLicenseError(messages.get("LicenseTrialOfflinePanel.SouthPanel.InstallLicense.NotTrial"));
            } else {
                onClose(startTrialAction.installLicensesFromFile(file, parameters.getDownloadKey()));
            }
        });

        panel.add(linkLabelArea);
        panel.add(urlArea);
        panel.add(copyButton);
        panel.add(selectFileLabelArea);
        panel.add(licenseFileField, "grow");
        panel.add(installButton);

        return panel;
    }

    private List<ModuleLicenseInfo> readLicenseFromFile(File license) {
        // The extension test uses the lower-cased file name, so "Trial.KEY" is treated as
        // "trial.key". A .key file whose name maps to no module gives an empty list. Any exception
        // is logged and also yields an empty list, as does any other extension.
        try {
            String path = license.getName().toLowerCase();
            if (path.endsWith(".zip")) {
                return LicenseFileUtil.readLicensesFromZip(license);
            } else if (path.endsWith(".key")) {
                return LicensedModule.getLicensedModuleForLicenseFile(path) == null ?
                        Collections.emptyList() :
                        Collections.singletonList(LicenseFileUtil
                .readLicense(LicensedModule.getLicensedModuleForLicenseFile(path), license));
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return Collections.emptyList();
    }

    private JTextArea createTextAreaLabel(String text) {
        // The area looks like a label but wraps long text at word boundaries.
        JTextArea area = createTextArea(text);
        area.setBackground(Color.WHITE);
        area.setBorder(BorderFactory.createEmptyBorder());
        area.setWrapStyleWord(true);
        return area;
    }

    private JTextArea createTextArea(String text) {
        JTextArea area = new JTextArea(text);
        area.setFont(GlobalStyles.regularFont());
        area.setEditable(false);
        // Sixty columns set the preferred width. Line wrap is on, and it breaks anywhere unless
        // word wrap is also enabled.
        area.setColumns(60);
        area.setLineWrap(true);
        return area;
    }

    private JLabel createLabel(String text) {
        JLabel label = new JLabel(text);
        label.setFont(GlobalStyles.regularFont());
        return label;
    }

    private void onClose(boolean success) {
        // Nothing happens on failure, leaving the panel open for another attempt.
        if (success) {
            LicenseBootstrap.clearDownloadKey();
            callbackHolder.closeMainDialog();
        }
    }
}
