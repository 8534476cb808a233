package com.welvitro.ready.license.slm.exceptions;

public class TrialActivatedException extends RuntimeException {
    public TrialActivatedException(String message) {
        super(message);
    }
}
