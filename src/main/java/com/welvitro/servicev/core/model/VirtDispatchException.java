package com.welvitro.servicev.core.model;

public class VirtDispatchException extends Exception {

    public VirtDispatchException(Throwable cause) {
        super(cause);
    }
}
