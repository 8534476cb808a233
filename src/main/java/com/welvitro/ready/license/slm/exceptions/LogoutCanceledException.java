package com.welvitro.ready.license.slm.exceptions;

public class LogoutCanceledException extends RuntimeException {
    public LogoutCanceledException(String message) {
        super(message);
    }
}
