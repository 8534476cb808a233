/*
 * Runs the offline license install dialog. The upper area shows read-only export data, built from
 * a fingerprint supplier and the product IDs of the given modules, with a button that copies it to
 * the clipboard. The lower area is an editable text area where the user enters the offline license
 * data, and getLicenseKey returns that text once the dialog has run.
 */
package com.welvitro.ready.license.ui;

import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.slm.tokens.client.FingerprintToken;
import com.welvitro.ready.license.slm.tokens.license.LicenseKeyImportData;
import com.welvitro.ready.license.ui.views.LicenseStyles;
import com.welvitro.ready.ui.components.designkit.buttons.SBButtonBuilder;
import com.welvitro.ready.ui.components.designkit.labels.SBLabelFactory;
import com.welvitro.ready.ui.components.designkit.textfield.SBTextArea;
import com.welvitro.ready.ui.components.designkit.textfield.SBTextAreaFactory;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class InstallLicenseKeyDialog extends BaseLicenseKeyDialog {
    private SBTextArea lockTokenTextArea;
    private SBTextArea lockDataTextArea;

    public InstallLicenseKeyDialog(Window owner, Supplier<FingerprintToken> fingerprintSupplier, List<LicensedModule> licensedModules) {
        super(owner, "Install Offline License", "Use the settings below to acquire and install your offline license.");
        doBuild();
        // This must follow doBuild, because lockDataTextArea is only created inside buildContent
        // and would still be null before it.
        updateLockDataTextArea(fingerprintSupplier, licensedModules);
    }

    private void updateLockDataTextArea(Supplier<FingerprintToken> fingerprintSupplier, List<LicensedModule> licensedModules) {
        // Keeps one ID per module in list order, duplicates included; an empty module list gives
        // an empty ID list.
        final ArrayList<Integer> productIds = licensedModules.stream().map(LicensedModule::getSlmProductId)
                .collect(Collectors.toCollection(ArrayList::new));
        var exportData = new LicenseKeyImportData(fingerprintSupplier, productIds);
        // What the user copies to the administrator is exactly the toString form of the export
        // data.
        lockDataTextArea.setText(exportData.toString());
    }

    @Override
    protected void buildContent() {
        JPanel contentPanel = panelBuilder
                .withPanelStyle(new LicenseStyles.TwoRowsContentPanelStyle())
                .withBackground(GlobalStyles.Dialog.DIALOG_BACKGROUND_COLOR)
                .addTo(this);

        JPanel lockDataPanel = panelBuilder
                .withPanelStyle(new LicenseStyles.PanelWithHeaderStyle(4))
                .withBackground(GlobalStyles.Dialog.DIALOG_BACKGROUND_COLOR)
                .addTo(contentPanel);
        var adminDataLabel = SBLabelFactory.createDefaultLabelNoUppercase("Pass this data to your license administrator to acquire an offline license:")
                .build();
        adminDataLabel.setBorder(BorderFactory.createEmptyBorder());
        lockDataPanel.add(adminDataLabel);

        // Two columns and two rows: the text area grows in the first row, and the second row holds
        // the copy button.
        final JPanel lockDataTextAreaPanel = panelBuilder
                .withLayout(new MigLayout("wrap",
                        "0[grow, fill]0[]0",
                        "0[grow, fill]4[]0"))
                .withBackground(GlobalStyles.Dialog.DIALOG_BACKGROUND_COLOR)
                .addTo(lockDataPanel);

        lockDataTextArea = SBTextAreaFactory
                .createTextArea()
                .build();
        lockDataTextArea.setLineWrap(true);
        // With word wrap off, lines break at characters rather than spaces, so long unbroken text
        // still fits the width.
        lockDataTextArea.setWrapStyleWord(false);
        lockDataTextArea.setEditable(false);
        scrollPaneBuilder
                .withViewportView(lockDataTextArea)
                .addTo(lockDataTextAreaPanel, "span 2");
        JButton button = SBButtonBuilder.createSecondaryButton()
                .setText(COPY_TEXT_BUTTON)
                .build();
        button.addActionListener(e -> {
            // Copies the whole export text regardless of any selection.
            StringSelection activationText = new StringSelection(lockDataTextArea.getText());
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(activationText, null);
        });
        // Column 1, row 1 is the second column of the second row, which puts the button below the
        // right edge of the text area.
        lockDataTextAreaPanel.add(button, "cell 1 1");

        final JPanel lockTokenPanel = panelBuilder.withPanelStyle(new LicenseStyles.PanelWithHeaderStyle(4))
                .addTo(contentPanel);
        var tokenDataLabel = SBLabelFactory.createDefaultLabelNoUppercase("Enter your offline license data here:")
                .build();
        tokenDataLabel.setBorder(BorderFactory.createEmptyBorder());
        lockTokenPanel.add(tokenDataLabel);

        lockTokenTextArea = SBTextAreaFactory
                .createTextArea()
                .build();
        // Unlike the export area, this one stays editable and keeps the default wrap style.
        lockTokenTextArea.setLineWrap(true);
        scrollPaneBuilder
                .withViewportView(lockTokenTextArea)
                .addTo(lockTokenPanel);
    }

    /**
     * Returns the raw text as entered, with no trimming or validation, so it may be empty if the
     * user entered nothing.
     */
    public String getLicenseKey() {
        return lockTokenTextArea.getText();
    }
}
