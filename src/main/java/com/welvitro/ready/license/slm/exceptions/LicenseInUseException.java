package com.welvitro.ready.license.slm.exceptions;

import com.welvitro.ready.license.events.LicenseLostMessage;

public class LicenseInUseException extends BaseLicenseLostException {
    public LicenseInUseException(String message) {
        super(message, LicenseLostMessage.Reason.NO_REASON);
    }
}
