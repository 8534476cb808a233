package com.welvitro.ready.license.slm.exceptions;

public class CorruptedTokenVerifierException extends TokenException {
    public CorruptedTokenVerifierException(String message) {
        super(message);
    }

    public CorruptedTokenVerifierException(String message, Throwable cause) {
        super(message, cause);
    }
}
