package com.welvitro.ready.license.slm.exceptions;

import com.welvitro.ready.license.events.LicenseLostMessage;

public class LicenseLockRevokedException extends BaseLicenseLostException {
    public LicenseLockRevokedException(String message) {
        super(message, LicenseLostMessage.Reason.LICENSE_LOCK_REVOKED);
    }
}
