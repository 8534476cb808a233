/*
 * Asks the user whether to acquire a license for a module that is no longer licensed, and acquires
 * it if they agree. Nothing happens when the license is valid again by the time the command runs.
 * When the license manager dialog is open, the user only sees an error and the lost-license
 * notification. When the UI isn't ready, a copy with the same arguments is scheduled.
 */
package com.welvitro.ready.slm.commands;

import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.license.action.LicenseManagerAction;
import com.welvitro.ready.license.events.LicenseLostMessage;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.slm.tools.SlmLicenses;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

public class PromptForAcquireLicenseCommand extends LicenseCheckAwareCommand {

    private final LicensedModule module;
    private final LicenseLostMessage.Reason lostReason;

    public PromptForAcquireLicenseCommand(LicensedModule module, LicenseLostMessage.Reason lostReason, String message, String reason, String question) {
        super(message, reason, question);
        this.module = module;
        this.lostReason = lostReason;
    }

    @Override
    public void execute() throws InvocationTargetException, InterruptedException {
        SlmLicenses slmLicenses = slmToolsFactory.getLicenses();
        if (slmLicenses.isLicenseValid(module)) {
            return;
        }
        if (isUiReady()) {
            // if the license manager is open, only report the lost license instead of acquiring it
            if (LicenseManagerAction.isLicenseManagerOpened()) {
                UISupport.getDialogs().showErrorMessage(String.format("%s\n\n%s", message, reason));
                slmToolsFactory.getNotifier().notifyAboutLicenseLost(module, lostReason);
                return;
            }
            // A one-element array lets the lambda run on the Swing event thread hand back the
            // answer; invokeAndWait blocks until the dialog closes and may throw the
            // InvocationTargetException or InterruptedException that BaseCommand.run logs.
            boolean[] confirmed = {false};
            SwingUtilities.invokeAndWait(() -> {
                confirmed[0] = UISupport.getDialogs().confirm(String.format("%s\n\n%s\n\n%s", message, reason, question), "License Required");
            });

            if (confirmed[0]) {
                // The acquisition runs on the calling thread, after the dialog has closed.
                slmLicenses.acquireLicense(module, true);
            }
        } else {
            reExecute();
        }
    }

    @Override
    public void reExecute() {
        commandProcessor.scheduleCommand(new PromptForAcquireLicenseCommand(module, lostReason, message, reason, question));
    }
}
