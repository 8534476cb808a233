package com.welvitro.ready.license.slm.exceptions;

public class InvalidUserProfileExceptionUnchecked extends RuntimeException {
    public InvalidUserProfileExceptionUnchecked(String message) {
        super(message);
    }
}
