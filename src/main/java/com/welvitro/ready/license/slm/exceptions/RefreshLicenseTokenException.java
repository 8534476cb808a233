package com.welvitro.ready.license.slm.exceptions;

public class RefreshLicenseTokenException extends TokenException {
    public RefreshLicenseTokenException(String message) {
        super(message);
    }
}
