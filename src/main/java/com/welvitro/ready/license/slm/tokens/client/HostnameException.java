/*
 * Unchecked exception that HostnameUtil throws when a hostname lookup fails, optionally wrapping
 * an UnknownHostException.
 */
package com.welvitro.ready.license.slm.tokens.client;

import java.net.UnknownHostException;

public class HostnameException extends RuntimeException {
    public HostnameException(UnknownHostException e) {
        super(e);
    }

    public HostnameException(String message) {
        super(message);
    }
}
