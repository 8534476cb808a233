package com.welvitro.ready.license.exception;

/**
 * The floating licence server did not answer.
 */
public class LicenseServerNotRespondException extends LicenseException {
    public LicenseServerNotRespondException(String message) {
        super(message);
    }
}
