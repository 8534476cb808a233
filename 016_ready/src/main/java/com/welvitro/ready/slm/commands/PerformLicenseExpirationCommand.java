/*
 * Tells the notifier that a module's license was lost, but only if the license is still invalid
 * when the command runs. If the UI isn't ready yet, it schedules a fresh copy of itself to try
 * again later. Its reason field hides the inherited reason string, which stays empty here.
 */
package com.welvitro.ready.slm.commands;

import com.welvitro.ready.license.events.LicenseLostMessage;
import com.welvitro.ready.license.protection.LicensedModule;

public class PerformLicenseExpirationCommand extends LicenseCheckAwareCommand {

    private final LicensedModule module;
    private final LicenseLostMessage.Reason reason;

    public PerformLicenseExpirationCommand(LicensedModule module, LicenseLostMessage.Reason reason) {
        this.module = module;
        this.reason = reason;
    }

    @Override
    public void execute() {
        if (slmToolsFactory.getLicenses().isLicenseValid(module)) {
            return;
        }
        if (isUiReady()) {
            slmToolsFactory.getNotifier().notifyAboutLicenseLost(module, reason);
        } else {
            reExecute();
        }
    }

    @Override
    public void reExecute() {
        commandProcessor.scheduleCommand(new PerformLicenseExpirationCommand(module, reason));
    }
}
