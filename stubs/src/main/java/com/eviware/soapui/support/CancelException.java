// Stand-in for the functional-test platform's exception for an operation that the user cancelled
// (no part holds the platform).
package com.eviware.soapui.support;

public class CancelException extends Exception {
    public CancelException(String message) {
        super(message);
    }
}
