// Stand-in for the functional-test platform's version-control error (no part holds the platform).
package com.eviware.soapui.plugins.vcs;

public class VcsIntegrationException extends RuntimeException {
    public VcsIntegrationException(String message) {
        super(message);
    }

    public VcsIntegrationException(String message, Throwable cause) {
        super(message, cause);
    }
}
