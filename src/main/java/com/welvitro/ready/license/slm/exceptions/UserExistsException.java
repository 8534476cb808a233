package com.welvitro.ready.license.slm.exceptions;

public class UserExistsException extends TokenException {
    public UserExistsException(String message) {
        super(message);
    }
}
