package com.welvitro.ready.license.slm.exceptions;

public class InvalidAuthTokenException extends TokenException {
    public InvalidAuthTokenException(String message) {
        super(message);
    }
}
