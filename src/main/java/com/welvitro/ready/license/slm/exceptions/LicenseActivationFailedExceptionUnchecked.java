package com.welvitro.ready.license.slm.exceptions;

public class LicenseActivationFailedExceptionUnchecked extends RuntimeException {
    public LicenseActivationFailedExceptionUnchecked(String message) {
        super(message);
    }
}
