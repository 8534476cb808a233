package com.welvitro.ready.license.slm.exceptions;

public class LicenseActivatedAlreadyException extends TokenException {
    public LicenseActivatedAlreadyException(String message) {
        super(message);
    }
}
