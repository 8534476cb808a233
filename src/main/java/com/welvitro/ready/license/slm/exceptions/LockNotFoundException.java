package com.welvitro.ready.license.slm.exceptions;

public class LockNotFoundException extends TokenException {
    public LockNotFoundException(String message) {
        super(message);
    }
}
