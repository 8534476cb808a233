package com.welvitro.ready.testserver.license;

import com.welvitro.ready.core.event.ReadyApiMessage;
import com.welvitro.ready.testserver.models.LicenseDetails;

/**
 * Event-bus and websocket message with the current licence details, or null when there is no
 * valid licence.
 */
public class LicenseDetailsMessage implements ReadyApiMessage {

    private final LicenseDetails licenseDetails;

    public LicenseDetailsMessage(LicenseDetails licenseDetails) {
        this.licenseDetails = licenseDetails;
    }

    public LicenseDetails getLicenseDetails() {
        return licenseDetails;
    }

    @Override
    public String getMessageType() {
        return "LICENSE_DETAILS";
    }
}
