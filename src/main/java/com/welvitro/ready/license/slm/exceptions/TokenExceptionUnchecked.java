package com.welvitro.ready.license.slm.exceptions;

public class TokenExceptionUnchecked extends RuntimeException {
    public TokenExceptionUnchecked(Throwable cause) {
        super(cause);
    }

    public TokenExceptionUnchecked(String message, Throwable cause) {
        super(message, cause);
    }
}
