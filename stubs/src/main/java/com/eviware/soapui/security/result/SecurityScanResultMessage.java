// Stand-in for the functional-test platform's message of a security scan request (no part holds the platform).
package com.eviware.soapui.security.result;

public class SecurityScanResultMessage {
    private final String message;

    public SecurityScanResultMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
