package com.welvitro.ready.license.slm.exceptions;

public class AccessForEveryoneLoginException extends RuntimeException {
    public AccessForEveryoneLoginException(Throwable cause) {
        super(cause);
    }
}
