package com.welvitro.ready.license.slm.exceptions;

public class CommandlineLoginException extends RuntimeException {
    public CommandlineLoginException(String message) {
        super(message);
    }
}
