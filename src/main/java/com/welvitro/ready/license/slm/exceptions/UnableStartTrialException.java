package com.welvitro.ready.license.slm.exceptions;

public class UnableStartTrialException extends RuntimeException {
    public UnableStartTrialException(String message) {
        super(message);
    }

    public UnableStartTrialException(String message, Throwable cause) {
        super(message, cause);
    }
}
