package com.welvitro.readyapi.integrations.vcs.git.ui;

import com.eviware.soapui.support.UISupport;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

/**
 * Asks for the folder that becomes the project's local repository.
 */
public class ChooseRepositoryLocationDialog extends JDialog {
    private String repositoryLocation;

    public ChooseRepositoryLocationDialog() {
        super(UISupport.getMainFrame(), "Choose Repository Location", true);
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.addActionListener(event -> {
            if (JFileChooser.APPROVE_SELECTION.equals(event.getActionCommand())) {
                repositoryLocation = chooser.getSelectedFile().getAbsolutePath();
            }
            dispose();
        });
        setContentPane(chooser);
        pack();
        UISupport.centerDialog(this);
    }

    /**
     * The chosen folder, or null when the user cancelled.
     */
    public String getRepositoryLocation() {
        return repositoryLocation;
    }
}
