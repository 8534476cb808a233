// Stand-in for the functional-test platform's wizard step (no part holds the platform): one page of a
// StepByStepDialog.
package com.eviware.soapui.ui.readydialog;

import javax.swing.JPanel;

public abstract class SimpleDialogStep extends JPanel {
    private StepByStepDialog parentDialog;

    public StepByStepDialog getParentDialog() {
        return parentDialog;
    }

    void setParentDialog(StepByStepDialog parentDialog) {
        this.parentDialog = parentDialog;
    }

    /** True when the wizard goes on to the following step after this one; false ends the wizard. */
    public boolean isProceed() {
        return true;
    }

    /** Called when the user moves on from this step; false keeps the wizard on it. */
    public boolean actionAfterStep() {
        return true;
    }
}
