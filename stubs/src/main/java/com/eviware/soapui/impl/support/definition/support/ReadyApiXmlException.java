// Stand-in for the functional-test platform's exception for a definition that is no readable XML
// (no part holds the platform).
package com.eviware.soapui.impl.support.definition.support;

public class ReadyApiXmlException extends Exception {
    public ReadyApiXmlException(String message, Throwable cause) {
        super(message, cause);
    }
}
