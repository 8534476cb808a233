package com.welvitro.ready.license.slm.exceptions;

public class UnexpectedLicenseServerErrorException extends TokenException {
    public UnexpectedLicenseServerErrorException(String message) {
        super(message);
    }
}
