/*
 * Builds an application-modal dialog frame shared by license-key screens. The constructor only
 * sets up the window. A subclass then calls doBuild, which lays out, in order, a description
 * header with the key icon, the subclass's own panels from buildContent, and an Ok/Cancel button
 * row, and then packs the dialog. Both buttons record the outcome in isCanceled and dispose the
 * dialog, and showModal reports that outcome to the caller.
 */
package com.welvitro.ready.license.ui;

import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.icons.ImageLoaderSingleton;
import com.eviware.soapui.support.icons.ImagePath;
import com.welvitro.ready.license.ui.views.LicenseStyles;
import com.welvitro.ready.ui.components.designkit.buttons.SBButtonBuilder;
import com.welvitro.ready.ui.components.designkit.labels.LabelSize;
import com.welvitro.ready.ui.components.designkit.labels.SBLabel;
import com.welvitro.ready.ui.components.designkit.labels.SBLabelFactory;
import com.welvitro.ready.ui.swing.JLabelBuilder;
import com.welvitro.ready.ui.swing.JPanelBuilder;
import com.welvitro.ready.ui.swing.JScrollPaneBuilder;

import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public abstract class BaseLicenseKeyDialog extends JDialog {
    protected static final String COPY_TEXT_BUTTON = "Copy Text to Clipboard";
    public static final Icon LICENSE_KEY_ICON = ImageLoaderSingleton.INSTANCE.load(ImagePath.themed("/key_icon.svg"));
    protected final JPanelBuilder panelBuilder = new JPanelBuilder();
    protected final JLabelBuilder labelBuilder = new JLabelBuilder();
    protected final JScrollPaneBuilder scrollPaneBuilder = new JScrollPaneBuilder();
    protected JButton okButton;
    private final String dialogDescription;
    /**
     * Starts as true, so closing the window without pressing either button still makes showModal
     * return false.
     */
    protected boolean isCanceled = true;

    public BaseLicenseKeyDialog(Window owner, String dialogTitle, String dialogDescription) {
        super(owner, dialogTitle, ModalityType.APPLICATION_MODAL);
        this.dialogDescription = dialogDescription;
        setLayout(LicenseStyles.dialogWithHeaderLayout());
        setMinimumSize(LicenseManagerDialog.DIALOG_DIMENSION);
        setResizable(false);
    }

    protected abstract void buildContent();

    /**
     * The build is kept out of the constructor. A subclass calls this once its own constructor has
     * run, and pack comes last so the size accounts for every panel that build added.
     */
    protected void doBuild() {
        build();
        pack();
    }

    protected void build() {
        JPanel descriptionPanel = (JPanel) panelBuilder
                .withPanelStyle(new LicenseStyles.DescriptionPanelStyle())
                .addTo(this);
        SBLabel dialogDescriptionLabel = SBLabelFactory.createDefaultLabelNoUppercase(dialogDescription)
                .labelSize(LabelSize.SMALL)
                .build();
        dialogDescriptionLabel.setBorder(BorderFactory.createEmptyBorder());
        descriptionPanel.add(dialogDescriptionLabel);
        descriptionPanel.add(SBLabelFactory.createLabelWithIcon(LICENSE_KEY_ICON).build());

        // Each addTo(this) appends to the dialog, so calling buildContent here places the subclass
        // panels between the header and the buttons.
        buildContent();
        JPanel buttonsPanel = (JPanel) panelBuilder
                .withPanelStyle(new LicenseStyles.RightButtonsPanelStyle())
                .addTo(this);
        addOkButton(buttonsPanel);
        addCancelButton(buttonsPanel);
    }

    protected void addOkButton(JPanel buttonsPanel) {
        // Stored in a field rather than a local so subclasses can reach the Ok button after the
        // build.
        okButton = SBButtonBuilder.createPrimaryButton()
                .setText("Ok")
                .build();
        okButton.addActionListener(e -> handleOk());
        buttonsPanel.add(okButton);
    }

    protected void addCancelButton(JPanel buttonsPanel) {
        JButton button = SBButtonBuilder.createSecondaryButton()
                .setText("Cancel")
                .build();
        button.addActionListener(e -> handleCancel());
        buttonsPanel.add(button);
    }

    protected void handleCancel() {
        isCanceled = true;
        dispose();
    }

    protected void handleOk() {
        isCanceled = false;
        dispose();
    }

    public boolean showModal() {
        // The result is read from isCanceled after showDialog returns; it is true only if handleOk
        // was the last handler to set the flag.
        UISupport.showDialog(this);
        return !isCanceled;
    }
}
