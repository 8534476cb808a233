package com.welvitro.ready.license.slm.exceptions;

public class UnableToAuthorizeException extends TokenException {
    public UnableToAuthorizeException(String message, Throwable cause) {
        super(message, cause);
    }
}
