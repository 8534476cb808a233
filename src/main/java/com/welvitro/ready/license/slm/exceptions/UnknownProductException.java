package com.welvitro.ready.license.slm.exceptions;

public class UnknownProductException extends TokenException {
    public UnknownProductException(String message) {
        super(message);
    }
}
