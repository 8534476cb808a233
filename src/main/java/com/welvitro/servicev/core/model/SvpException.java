package com.welvitro.servicev.core.model;

public class SvpException extends Exception {

    public SvpException(String message) {
        super(message);
    }
}
