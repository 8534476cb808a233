package com.welvitro.ready.core.exception;

/**
 * A failure of an operation of the application, with a message for the user.
 */
public class ReadyApiException extends Exception {
    public ReadyApiException(String message) {
        super(message);
    }

    public ReadyApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
