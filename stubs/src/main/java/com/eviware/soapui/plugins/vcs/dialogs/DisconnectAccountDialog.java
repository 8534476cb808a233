// Stand-in for the functional-test platform's confirmation that a project leaves its remote repository
// (no part holds the platform).
package com.eviware.soapui.plugins.vcs.dialogs;

import com.eviware.soapui.support.UISupport;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class DisconnectAccountDialog extends JDialog {
    private boolean disconnect;

    public DisconnectAccountDialog() {
        setModal(true);
        setTitle("Disconnect");
        JOptionPane pane = new JOptionPane("Disconnect the project from its remote repository?",
                JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
        pane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, event -> {
            disconnect = Integer.valueOf(JOptionPane.YES_OPTION).equals(pane.getValue());
            dispose();
        });
        setContentPane(pane);
        pack();
        UISupport.centerDialog(this);
    }

    public boolean shouldDisconnectAccount() {
        return disconnect;
    }
}
