package com.welvitro.ready.license.exception;

/**
 * A licence that cannot be read, installed or used.
 */
public class InvalidLicenseException extends Exception {
    public InvalidLicenseException(String message) {
        super(message);
    }

    public InvalidLicenseException(String message, Throwable cause) {
        super(message, cause);
    }
}
