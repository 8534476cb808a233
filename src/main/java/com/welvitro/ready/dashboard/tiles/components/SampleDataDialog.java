/*
 * Builds a small dialog with a fixed size that tells the user why a dashboard tile shows sample
 * data and offers the step that leads to real data. The constructor only stores the tile.
 * buildContent reads the tile's licence type and project state to pick one of four cases, sets the
 * title, and lays out a centred label above one or two primary buttons. Each button action
 * disposes the dialog first and then delegates to one tile method, so the tile's follow-up work
 * starts after the dialog is closed.
 */
package com.welvitro.ready.dashboard.tiles.components;

import com.eviware.soapui.support.SBPanel;
import com.eviware.soapui.ui.common.dialog.ReadyApiBaseDialog;
import com.welvitro.ready.dashboard.tiles.DashboardTileBase;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.module.ModuleLicenseType;
import com.welvitro.ready.license.util.LicenseUtil;
import com.welvitro.ready.ui.components.designkit.buttons.SBButtonBuilder;
import com.welvitro.soapui.ui.components.LabelFactory;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class SampleDataDialog extends ReadyApiBaseDialog {

    /**
     * Several titles and texts carry a %s placeholder that buildContent fills with the module
     * name, the module's display name or the tile's item type.
     */
    private static final String ACTIVATE_TRIAL_TITLE = "Activate %s Pro Trial";
    private static final String ACTIVATE_TRIAL_LABEL_TEXT = "To view real data, activate a trial.";
    private static final String ACTIVATE_PRO_LICENSE_TITLE = "Activate %s Pro License";
    private static final String ACTIVATE_PRO_LICENSE_LABEL_TEXT = "To view real data, activate or purchase a license.";
    private static final String ACTIVATE_PRO_LICENSE_BUTTON_TEXT = "Purchase License";
    private static final String RUN_TEST_TITLE = "Run Test";
    private static final String RUN_TEST_LABEL_TEXT = "To view real data, run your tests in %s.";
    private static final String RUN_TEXT_BUTTON_TEXT = "Open %s";
    private static final String CREATE_AND_RUN_TEST_TITLE = "Create and Run Test";
    private static final String CREATE_AND_RUN_TEST_LABEL_TEXT = "To view real data, create and run tests.";
    private static final String CREATE_AND_RUN_TEST_BUTTON_TEXT = "Create a %s";

    /**
     * Passed to the base dialog as its fixed size; buildContent also turns resizing off.
     */
    private static final int DIALOG_WIDTH = 400;
    private static final int DIALOG_HEIGHT = 210;

    /**
     * Every choice in buildContent is read from this tile, and each button action calls back into
     * it.
     */
    private DashboardTileBase tile;

    public SampleDataDialog(DashboardTileBase tile) {
        // The title starts empty and is set in buildContent once the case is known.
        super("", new Dimension(DIALOG_WIDTH, DIALOG_HEIGHT));
        this.tile = tile;
    }

    @Override
    public JComponent buildContent() {
        JButton actionButton;
        // Stays null unless the case is a base licence with no trial available; the null check
        // before layout then leaves it off the panel.
        JButton purchaseButton = null;
        String title;
        String labelText;
        String buttonText;
        LicensedModule module = tile.getLicensedModule();
        // A base licence leads to licence prompts; any other licence type leads to running or
        // creating tests.
        if (tile.getLicenceType() == ModuleLicenseType.BASE) {
            if (LicenseUtil.isTrialActivationAvailable(module)) {
                title = String.format(ACTIVATE_TRIAL_TITLE, module.getModernName());
                labelText = ACTIVATE_TRIAL_LABEL_TEXT;
            } else {
                title = String.format(ACTIVATE_PRO_LICENSE_TITLE, module.getModernName());
                labelText = ACTIVATE_PRO_LICENSE_LABEL_TEXT;
                // This second button uses the same get-licence action as the trial case, with
                // fixed purchase text.
                purchaseButton = createDashboardButton(new GetLicenseAction(), ACTIVATE_PRO_LICENSE_BUTTON_TEXT);
            }
            // The trial check is repeated: with a trial available the main button runs the
            // get-licence action, otherwise the activate action. Its text comes from the tile, not
            // from buttonText.
            actionButton = createDashboardButton(LicenseUtil.isTrialActivationAvailable(tile.getLicensedModule()) ?
                    new GetLicenseAction() : new ActivateLicenseAction(), tile.getTileSampleDataLicenseButtonText());
        } else {
            // Read in both non-base branches but used only in the create-and-run button text.
            String tileItemType = tile.getTileType().getTileGroup().getItemType();
            if (tile.hasProjectWithTest()) {
                String tileModuleName = tile.getTileType().getTileGroup().getModuleName();
                title = RUN_TEST_TITLE;
                labelText = String.format(RUN_TEST_LABEL_TEXT, tileModuleName);
                buttonText = String.format(RUN_TEXT_BUTTON_TEXT, tileModuleName);
            } else {
                title = CREATE_AND_RUN_TEST_TITLE;
                // The tile may supply its own wording; when its Optional is empty, the default
                // create-and-run text is used.
                labelText = tile.getSampleDataDialogLabelTextCreateModelItem().isPresent() ?
                        tile.getSampleDataDialogLabelTextCreateModelItem().get() : CREATE_AND_RUN_TEST_LABEL_TEXT;
                buttonText = String.format(CREATE_AND_RUN_TEST_BUTTON_TEXT, tileItemType);
            }
            // In both non-base cases the single button closes the dialog and asks the tile to run
            // or create a test; only the texts differ.
            actionButton = createDashboardButton(new GetRunOrCreateTestAction(), buttonText);
        }
        setTitle(title);
        // The MigLayout constraints centre the content both ways in one column that fills and
        // grows horizontally.
        JPanel root = new SBPanel(new MigLayout("align 50% 50%", "[fill, grow]",
                "[]"));
        JPanel container = new SBPanel();
        container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
        // Buttons sit side by side and centred, with an 8-pixel horizontal and a 12-pixel vertical
        // gap.
        JPanel buttonPanel = new SBPanel(new FlowLayout(FlowLayout.CENTER, 8, 12));
        buttonPanel.add(actionButton);
        if (purchaseButton != null) {
            buttonPanel.add(purchaseButton);
        }
        JLabel label = LabelFactory.createDefaultLabel(labelText);
        label.setAlignmentX(Component.CENTER_ALIGNMENT);
        container.add(label);
        container.add(buttonPanel);
        root.add(container);
        setResizable(false);
        // The base dialog's bottom panel is hidden because the action buttons are part of the
        // content.
        setBottomPanelVisible(false);
        return root;
    }

    /**
     * Every button gets the primary style, with the given action and text.
     */
    private JButton createDashboardButton(AbstractAction action, String buttonText) {
        return SBButtonBuilder.createPrimaryButton()
                .setAction(action)
                .setText(buttonText)
                .build();
    }

    /**
     * Each action class disposes the dialog and then calls one tile method; they differ only in
     * which method they call.
     */
    private class GetLicenseAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent e) {
            dispose();
            tile.getLicenseAction();
        }
    }

    private class ActivateLicenseAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent e) {
            dispose();
            tile.activateLicenseAction();
        }
    }

    private class GetRunOrCreateTestAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent e) {
            dispose();
            tile.runOrCreateTestAction();
        }
    }
}
