package com.welvitro.ready.license.events;

/**
 * Posted when a module's licence has been installed or changed.
 */
public class LicenseUpdatedMessage extends LicenseMessage {
    public LicenseUpdatedMessage(String licensedModuleName) {
        super(licensedModuleName);
    }

    /**
     * The provider that sent the update; no sender names one, so it is null.
     */
    public String getLicenseProviderName() {
        return null;
    }
}
