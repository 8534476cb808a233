package com.welvitro.ready.license.slm.exceptions;

import com.welvitro.ready.license.events.LicenseLostMessage;

public class LicenseAssignmentRevokedException extends BaseLicenseLostException {
    public LicenseAssignmentRevokedException(String message) {
        super(message, LicenseLostMessage.Reason.LICENSE_DEACTIVATED);
    }
}
