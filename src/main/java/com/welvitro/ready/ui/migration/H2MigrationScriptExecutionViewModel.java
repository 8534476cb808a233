package com.welvitro.ready.ui.migration;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Texts and actions of the migration run dialog. The intro and success texts are not part of
 * these sources, so they are blank; a failure shows its error.
 */
public class H2MigrationScriptExecutionViewModel {

    public String getIntroMessage() {
        return "";
    }

    public String getSuccessMessage() {
        return "";
    }

    public String getFailureMessage(String error) {
        return error;
    }

    public Action getCreateTicketAction() {
        return new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent event) {
            }
        };
    }
}
