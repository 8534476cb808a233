package com.welvitro.ready.license.slm.exceptions;

public class DisabledTokenException extends RuntimeException {
    public DisabledTokenException(String message) {
        super(message);
    }
}
