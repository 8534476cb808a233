package com.welvitro.ready.license.slm.exceptions;

public class LicenseActivationFailedException extends Exception {
    public LicenseActivationFailedException(String message) {
        super(message);
    }
}
