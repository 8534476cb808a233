/*
 * Shows a small Configure Git dialog with a caption and a description, and records whether the
 * user pressed Continue. The cancelled flag starts true and only ContinueAction clears it, so a
 * caller reads isCancelled after the dialog is hidden to learn the choice. On Continue the dialog
 * hides and then opens ConfigureGitPreferencesDialog, but only when that class's
 * isGitPreferencesEnabled reports that one of its required settings is off. Cancel just hides the
 * dialog.
 */
package com.welvitro.readyapi.integrations.vcs.git.ui;

import com.eviware.soapui.impl.wsdl.actions.ButtonAction;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.ui.common.dialog.ReadyApiBaseDialog;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.util.ScreenHelper;
import com.welvitro.soapui.ui.components.Button;
import com.welvitro.soapui.ui.components.ButtonFactory;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ConfigureGitDialog extends ReadyApiBaseDialog {
    private static final MessageSupport messages = MessageSupport.getMessages(ConfigureGitDialog.class);
    private static final String dialogTitle = "Configure Git";
    /**
     * Starts true so that Cancel, or any way of hiding the dialog other than Continue, leaves it
     * reported as cancelled.
     */
    private boolean cancelled = true;

    public ConfigureGitDialog() {
        super(dialogTitle, new Dimension(550, 250), messages.get("ConfigureGitDialog.Help.Link.Text"), "/integrations/git/project-structure.html");
    }

    @Override
    public JComponent buildContent() {
        JPanel rootPanel = new JPanel();
        // One column with 16-pixel side insets; the rows get 16 pixels above the caption, 8
        // between the caption and the description, and none below.
        rootPanel.setLayout(new MigLayout("wrap 1", "16[grow,fill]16", "16[]8[]0"));

        JLabel dialogName = new JLabel(messages.get("ConfigureGitDialog.Caption"));
        dialogName.setFont(GlobalStyles.Fonts.createSemibold(ScreenHelper.getScaledValue(16)));

        JLabel description = new JLabel(messages.get("ConfigureGitDialog.Description"));
        description.setFont(GlobalStyles.Fonts.createRegular(ScreenHelper.getScaledValue(12)));

        rootPanel.add(dialogName);
        rootPanel.add(description);

        return rootPanel;
    }

    @Override
    protected JComponent createFrameAndContent() {
        JComponent frame = super.createFrameAndContent();

        final Button continueButton = ButtonFactory.createDefaultActionButton().withAction(new ContinueAction()).withSSize();
        continueButton.setFocusable(false);
        addButton(continueButton);

        final Button cancelButton = ButtonFactory.createWhiteButton().withAction(new CancelAction()).withSSize();
        cancelButton.setFocusable(false);
        addButton(cancelButton);

        return frame;
    }

    public boolean isCancelled() {
        return this.cancelled;
    }


    class ContinueAction extends AbstractAction {

        ContinueAction() {
            super("Continue");
        }

        public void actionPerformed(ActionEvent e) {
            // Cleared before hiding, so the flag is already false when the dialog disappears.
            cancelled = false;
            setVisible(false);

            // The preferences dialog opens only if at least one of the seven settings checked by
            // isGitPreferencesEnabled is off.
            if(!ConfigureGitPreferencesDialog.isGitPreferencesEnabled()){
                UISupport.showDialog(new ConfigureGitPreferencesDialog());
            }
        }
    }

    class CancelAction extends AbstractAction {
        CancelAction() {
            super("Cancel");
            // Tags this action with the CANCEL button type under the buttonActionName key;
            // ContinueAction carries no such tag.
            putValue("buttonActionName", ButtonAction.TYPE.CANCEL);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Hides without touching cancelled, so isCancelled still returns true.
            setVisible(false);
        }
    }
}
