package com.welvitro.ready.ui.migration;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;

/**
 * Asks the user to confirm a step of the database upgrade.
 */
public class H2MigrationConfirmationDialog {

    private H2MigrationConfirmationDialog() {
    }

    /**
     * True when the user presses OK.
     */
    public static boolean confirm(String title, String htmlMessage) {
        JEditorPane message = new JEditorPane("text/html", "<html>" + htmlMessage + "</html>");
        message.setEditable(false);
        message.setOpaque(false);
        return JOptionPane.showConfirmDialog(null, message, title, JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION;
    }
}
