package com.welvitro.ready.license.slm.exceptions;

public class InvalidClientCredentialException extends TokenException {
    public InvalidClientCredentialException(String message) {
        super(message);
    }
}
