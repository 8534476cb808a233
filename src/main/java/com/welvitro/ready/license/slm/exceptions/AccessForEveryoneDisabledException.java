package com.welvitro.ready.license.slm.exceptions;

public class AccessForEveryoneDisabledException extends Exception {
    public AccessForEveryoneDisabledException(String message) {
        super(message);
    }
}
