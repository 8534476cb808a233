// Stand-in for the functional-test platform's checked error (no part holds the platform).
package com.eviware.soapui.support;

public class SoapUIException extends Exception {
    public SoapUIException(String message) {
        super(message);
    }

    public SoapUIException(String message, Throwable cause) {
        super(message, cause);
    }

    public SoapUIException(Throwable cause) {
        super(cause);
    }
}
