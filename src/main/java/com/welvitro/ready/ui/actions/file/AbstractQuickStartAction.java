package com.welvitro.ready.ui.actions.file;

import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.ui.QuickStartDialog;
import com.welvitro.ready.ui.WizardDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * A quick-start action: it asks how the new item is made (the quick-start dialog), then opens the
 * wizard of the chosen option.
 */
public abstract class AbstractQuickStartAction extends AbstractAction {

    protected AbstractQuickStartAction(String name, String iconPath) {
        super(name);
        putValue(Action.SMALL_ICON, UISupport.createImageIcon(iconPath));
    }

    protected abstract void sendAnalytics();

    protected abstract QuickStartDialog getQuickStartDialog();

    public abstract WizardDialog getWizardDialog(String selectedOption);

    @Override
    public void actionPerformed(ActionEvent event) {
        sendAnalytics();
        QuickStartDialog quickStartDialog = getQuickStartDialog();
        UISupport.showDialog(quickStartDialog);
        String selectedOption = quickStartDialog.getSelectedOption();
        if (selectedOption != null) {
            UISupport.showDialog(getWizardDialog(selectedOption));
        }
    }
}
