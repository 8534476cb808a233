package com.welvitro.servicev.server.proxy.exception;

/**
 * The virt server refused or failed a request; the status is 0 when the message came from a 500.
 */
public class SvpServerProxyException extends Exception {

    private final int status;

    public SvpServerProxyException(String message) {
        this(message, 0);
    }

    public SvpServerProxyException(String message, int status) {
        super(message);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
