package com.welvitro.ready.license.slm.exceptions;

import com.welvitro.ready.license.events.LicenseLostMessage;

public class ExpiredLicenseTokenException extends BaseLicenseLostException {
    public ExpiredLicenseTokenException(String message) {
        super(message, LicenseLostMessage.Reason.LICENSE_LOCK_EXPIRED);
    }
}
