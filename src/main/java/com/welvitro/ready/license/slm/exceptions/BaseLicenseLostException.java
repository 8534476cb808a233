package com.welvitro.ready.license.slm.exceptions;

import com.welvitro.ready.license.events.LicenseLostMessage;

/**
 * A license server answer or a token check that takes the module's license away; the reason is
 * reported with the lost license.
 */
public abstract class BaseLicenseLostException extends TokenException {
    private final LicenseLostMessage.Reason reasonType;

    protected BaseLicenseLostException(String message, LicenseLostMessage.Reason reasonType) {
        super(message);
        this.reasonType = reasonType;
    }

    protected BaseLicenseLostException(String message, Throwable cause, LicenseLostMessage.Reason reasonType) {
        super(message, cause);
        this.reasonType = reasonType;
    }

    public LicenseLostMessage.Reason getReasonType() {
        return reasonType;
    }
}
