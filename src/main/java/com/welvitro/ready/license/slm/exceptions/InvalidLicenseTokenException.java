package com.welvitro.ready.license.slm.exceptions;

import com.welvitro.ready.license.events.LicenseLostMessage;

public class InvalidLicenseTokenException extends BaseLicenseLostException {
    public InvalidLicenseTokenException(String message) {
        super(message, LicenseLostMessage.Reason.LICENSE_INVALID);
    }

    public InvalidLicenseTokenException(String message, Throwable cause) {
        super(message, cause, LicenseLostMessage.Reason.LICENSE_INVALID);
    }
}
