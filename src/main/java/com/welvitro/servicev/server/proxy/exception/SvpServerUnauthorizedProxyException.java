package com.welvitro.servicev.server.proxy.exception;

/**
 * The virt server answered 401 or 403 to the credentials in the settings.
 */
public class SvpServerUnauthorizedProxyException extends SvpServerProxyException {

    public SvpServerUnauthorizedProxyException(String message) {
        super(message);
    }
}
