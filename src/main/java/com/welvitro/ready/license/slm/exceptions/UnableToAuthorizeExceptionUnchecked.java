package com.welvitro.ready.license.slm.exceptions;

public class UnableToAuthorizeExceptionUnchecked extends RuntimeException {
    public UnableToAuthorizeExceptionUnchecked(String message, Throwable cause) {
        super(message, cause);
    }
}
