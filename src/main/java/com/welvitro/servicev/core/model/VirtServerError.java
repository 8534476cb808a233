package com.welvitro.servicev.core.model;

/**
 * Error body the virt server sends with an unexpected status: {"message": ...}.
 */
public class VirtServerError {

    private String message;

    protected VirtServerError() {
    }

    public VirtServerError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
