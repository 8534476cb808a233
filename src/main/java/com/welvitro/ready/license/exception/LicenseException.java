package com.welvitro.ready.license.exception;

/**
 * No valid licence where one is needed.
 */
public class LicenseException extends RuntimeException {
    public LicenseException(String message) {
        super(message);
    }

    public LicenseException(String message, Throwable cause) {
        super(message, cause);
    }
}
