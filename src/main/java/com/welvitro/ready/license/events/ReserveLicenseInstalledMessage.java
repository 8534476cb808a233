package com.welvitro.ready.license.events;

/**
 * Posted when a reserve licence has been installed for a module.
 */
public class ReserveLicenseInstalledMessage extends LicenseMessage {
    public ReserveLicenseInstalledMessage(String licensedModuleName) {
        super(licensedModuleName);
    }
}
