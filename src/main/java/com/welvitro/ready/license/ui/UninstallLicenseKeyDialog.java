/*
 * Dialog for returning an offline license. The constructor turns the license token into release
 * data, hands it and the license number to the supplied save function and keeps the path it
 * returns. It then builds the content: the release data, or the token error text, in a read-only
 * text area with a copy-to-clipboard button. The only button in the button row is OK, which shows
 * the save location and then runs handleOk.
 */
package com.welvitro.ready.license.ui;

import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.license.slm.exceptions.InvalidLicenseTokenException;
import com.welvitro.ready.license.slm.tokens.license.LicenseKeyReleaseData;
import com.welvitro.ready.license.slm.tokens.license.LicenseKeyToken;
import com.welvitro.ready.license.ui.views.LicenseStyles;
import com.welvitro.ready.ui.components.designkit.buttons.ButtonSize;
import com.welvitro.ready.ui.components.designkit.buttons.SBButtonBuilder;
import com.welvitro.ready.ui.components.designkit.labels.SBLabel;
import com.welvitro.ready.ui.components.designkit.labels.SBLabelFactory;
import com.welvitro.ready.ui.components.designkit.textfield.SBTextArea;
import com.welvitro.ready.ui.components.designkit.textfield.SBTextAreaFactory;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.util.function.BiFunction;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class UninstallLicenseKeyDialog extends BaseLicenseKeyDialog {
    /**
     * Null when the token is rejected; errorText then holds the reason and is shown in place of
     * the data.
     */
    private LicenseKeyReleaseData licenseKeyReleaseData;
    private String deactivationKeyFilePath;
    private String errorText;

    public UninstallLicenseKeyDialog(Window owner, LicenseKeyToken licenseKeyToken, BiFunction<LicenseKeyReleaseData, String, String> saveDeactivationKeyToFile) {
        super(owner, "Uninstall Offline License", "Use the settings below to uninstall your offline license. " +
                "Once you copy text to clipboard and click OK, license will be stored to disk.");
        try {
            this.licenseKeyReleaseData = new LicenseKeyReleaseData(licenseKeyToken);
            // The save function gets the release data and license number and returns the path
            // shown on OK. If the token is rejected first, it is never called and the path stays
            // null.
            deactivationKeyFilePath =  saveDeactivationKeyToFile.apply(this.licenseKeyReleaseData, licenseKeyToken.getLicense().getLicenseNumber());
        } catch (InvalidLicenseTokenException e) {
            this.licenseKeyReleaseData = null;
            this.errorText = e.getMessage();
        }

        // Must run after the fields are set, since buildContent reads the release data and the
        // error text.
        doBuild();
    }

    @Override
    protected void buildContent() {
        JPanel contentPanel = panelBuilder.withPanelStyle(new LicenseStyles.ContentPanelStyle(8))
                .withBackground(GlobalStyles.Dialog.DIALOG_BACKGROUND_COLOR)
                .addTo(this);

        JPanel adminDataPanel = panelBuilder
                .withPanelStyle(new LicenseStyles.PanelWithHeaderStyle(4))
                .addTo(contentPanel);

        SBLabel uninstallLicenseLabel = SBLabelFactory.createDefaultLabelNoUppercase("Pass this data to your license administrator to return your offline license back to the license service:")
                .build();
        uninstallLicenseLabel.setBorder(BorderFactory.createEmptyBorder());
        adminDataPanel.add(uninstallLicenseLabel);

        // Two columns: the text area spans both in the first row, and the copy button sits in the
        // right column of the second row.
        JPanel lockDataTextAreaPanel = panelBuilder
                .withLayout(new MigLayout("wrap", "0[grow, fill]0[]0", "0[grow, fill]4[]0"))
                .withBackground(GlobalStyles.Dialog.DIALOG_BACKGROUND_COLOR)
                .addTo(adminDataPanel);


        SBTextArea lockDataTextArea = SBTextAreaFactory.createTextAreaWithText(licenseKeyReleaseData != null ? licenseKeyReleaseData.toString() : errorText)
                .build();

        lockDataTextArea.setLineWrap(true);
        // Lines break at any character, not only between words.
        lockDataTextArea.setWrapStyleWord(false);
        lockDataTextArea.setEditable(false);
        scrollPaneBuilder.withViewportView(lockDataTextArea)
                .addTo(lockDataTextAreaPanel, "span 2");

        JButton button = SBButtonBuilder.createSecondaryButton()
                .setText("Copy Text to Clipboard")
                .build();

        // Copies whatever the text area shows, release data or error message, with no clipboard
        // owner.
        button.addActionListener(e -> {
            StringSelection activationText = new StringSelection(lockDataTextArea.getText());
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(activationText, null);
        });

        lockDataTextAreaPanel.add(button, "cell 1 1");
    }


    /**
     * The path comes from the constructor; String.format prints "null" when the save function was
     * never called.
     */
    private void showKeySaveConfirmation() {
        UISupport.showInfoMessage(String.format("Please make sure to save the code. After closing this window, the code will be stored in the location %s", deactivationKeyFilePath), "Save deactivation key");
        handleOk();
    }

    /**
     * Left empty so no Cancel button is added, leaving OK as the only button.
     */
    @Override
    protected void addCancelButton(JPanel buttonsPanel) {

    }

    @Override
    protected void addOkButton(JPanel buttonsPanel) {
        // Replaces the inherited OK button; its listener shows the save notice before calling
        // handleOk instead of closing directly.
        this.okButton = SBButtonBuilder.createPrimaryButton()
                .setText("Ok")
                .setSize(ButtonSize.SMALL)
                .build();

        this.okButton.addActionListener(e -> showKeySaveConfirmation());
        buttonsPanel.add(this.okButton);
    }

}
