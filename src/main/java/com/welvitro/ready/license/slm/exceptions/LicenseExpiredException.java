package com.welvitro.ready.license.slm.exceptions;

public class LicenseExpiredException extends TokenException {
    public LicenseExpiredException(String message) {
        super(message);
    }
}
