// Stand-in for the functional-test platform's definition error (no part holds the platform).
package com.eviware.soapui.impl.support.definition.support;

public class InvalidDefinitionException extends Exception {
    public InvalidDefinitionException(String message) {
        super(message);
    }

    public InvalidDefinitionException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
