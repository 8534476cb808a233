package com.welvitro.readyapi.license.events;

import com.welvitro.ready.core.event.ReadyApiMessage;
import com.welvitro.ready.license.slm.tokens.license.LicenseStatusInformation;

/**
 * Carries the current license details; null when they are to be read again.
 */
public class LicenseDetailsMessage implements ReadyApiMessage {
    private final LicenseStatusInformation licenseDetails;

    public LicenseDetailsMessage(LicenseStatusInformation licenseDetails) {
        this.licenseDetails = licenseDetails;
    }

    public LicenseStatusInformation getLicenseDetails() {
        return licenseDetails;
    }
}
