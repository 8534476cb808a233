// Stand-in for the functional-test platform's assertion error (no part holds the platform).
package com.eviware.soapui.model.testsuite;

public class AssertionError {

    private String message;

    protected AssertionError() {
    }

    public AssertionError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
