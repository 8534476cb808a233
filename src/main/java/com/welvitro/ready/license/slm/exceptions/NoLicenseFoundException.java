package com.welvitro.ready.license.slm.exceptions;

public class NoLicenseFoundException extends TokenException {
    public NoLicenseFoundException(String message) {
        super(message);
    }
}
